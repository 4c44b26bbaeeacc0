/*
 * Plays one of three fixed vibration patterns through the system vibrator service, each played
 * once because the repeat index is -1.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;

public class Vibrator {


 public static void VibratePhone(Context ctx){
     // Values alternate wait and buzz in milliseconds: no delay, 80 on, 100 off, 80 on, 200 off,
     // 350 on.
     long[] mVibratePattern = new long[]{0, 80, 100, 80, 200, 350};
     android.os.Vibrator v=(android.os.Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
                                        v.vibrate(mVibratePattern, -1);
 }

    public static void VibratePhoneShort(Context ctx){
        long[] mVibratePattern = new long[]{0, 80};
        android.os.Vibrator v=(android.os.Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(mVibratePattern, -1);
    }

    public static void VibratePhoneVeryShort(Context ctx){
        long[] mVibratePattern = new long[]{0, 30};

        android.os.Vibrator v=(android.os.Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(mVibratePattern, -1);
    }


}
