/*
 * Checks VersionHelper.checkVersion on three version strings at a time, expecting UPDATE, OUTDATE
 * or OUTSUPPORT; it runs under AppTestRunner, so the app's classes load uninstrumented.
 */
package android.padidar.madarsho.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import android.padidar.madarsho.AppTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class VersionHelperTest {

    @Test
    public void updatePromptFollowsTheServersMinAndLastVersions() {
        assertEquals(VersionHelper.UPDATE, VersionHelper.checkVersion("1.0.0", "0.9.8", "1.0.0"));
        // The versions here have four dot-separated parts.
        assertEquals(VersionHelper.UPDATE, VersionHelper.checkVersion("1.0.1.1", "0.9.8", "1.0.0.1"));
        assertEquals(VersionHelper.OUTDATE, VersionHelper.checkVersion("1.0.9", "0.9.8", "1.2.0"));
        // The third string's middle part is 10, with two digits, against 4 in the first.
        assertEquals(VersionHelper.OUTDATE, VersionHelper.checkVersion("1.4.4", "1.4.4", "1.10.0"));
        assertEquals(VersionHelper.OUTSUPPORT, VersionHelper.checkVersion("0.9.4", "1.0.0.1", "1.0.2"));
    }
}
