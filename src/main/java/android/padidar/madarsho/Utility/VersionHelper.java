/*
 * Decides whether the running app version is current, older than the latest, or below the minimum
 * supported version, using the min and last versions from the remote ApplicationData constants.
 * Comparison is delegated to ComparableVersion, and whenever MyBuildManager.shouldGoToBazaar() is
 * false the result is UPDATE without any comparison.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.CustomComponents.ComparableVersion;
import android.padidar.madarsho.Singletons.ApplicationData;

public class VersionHelper {
    public static final int UPDATE=1;
    public static final int OUTDATE=2;
    public static final int OUTSUPPORT=3;

    /**
     *
     * @param ctx
     * @return 1:update  2:outDate 3:outSupport
     */
    public static int checkVersion(Context ctx){
        // The running version is this literal, not a value read from the package, so this string
        // is what gets compared.
        String currentVersion = "1.4.4";
    return checkVersion(currentVersion,
            ApplicationData.getInstance().getConstants(ctx).applicationMinVersion,
            ApplicationData.getInstance().getConstants(ctx).applicationLastVersion);
    }

    /**
     *
     * @param currentVersionStr
     * @param minVersionStr 1.5.4
     * @param maxVersionStr 1.5.7
     * @return 1:update  2:outDate 3:outSupport
     */
    public static int checkVersion(String currentVersionStr,String minVersionStr,String maxVersionStr){

        if(!MyBuildManager.shouldGoToBazaar())
            return UPDATE;

        ComparableVersion currentVersion=new ComparableVersion(currentVersionStr);
        ComparableVersion minVersion=new ComparableVersion(minVersionStr);
        ComparableVersion maxVersion=new ComparableVersion(maxVersionStr);

        // Order matters: reaching the last version is checked first, so a current version at or
        // above max gives UPDATE even if min is higher. Then below min gives OUTSUPPORT and
        // anything else OUTDATE; for example current 1.0.9, min 0.9.8, max 1.2.0 is below max and
        // not below min, so OUTDATE.
        if(maxVersion.compareTo(currentVersion)<=0)
            return UPDATE;
        if(minVersion.compareTo(currentVersion)>0)//out support
            return OUTSUPPORT;
        else
            return OUTDATE;
    }

    //For test checkVersion()
    private static boolean testCheckVersion(){

        if(checkVersion("1.0.0","0.9.8","1.0.0")!=UPDATE)
            return false;
        if(checkVersion("1.0.0","1.9.8","2.0.0")!=OUTSUPPORT)
            return false;
        if(checkVersion("1.0.1.1","0.9.8","1.0.0.1")!=UPDATE)
            return false;
        if(checkVersion("1.0.9","0.9.8","1.2.0")!=OUTDATE)
            return false;
        if(checkVersion("0.9.4","1.0.0.1","1.0.2")!=OUTSUPPORT)
            return false;
        if(checkVersion("0.9.4","0.9.2","1.1.1")!=OUTDATE)
            return false;

        return true;
    }



}
