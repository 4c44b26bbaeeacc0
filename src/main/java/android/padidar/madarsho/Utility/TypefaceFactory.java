/*
 * Loads three font files from the app's assets on demand and keeps each in its own static field,
 * so every later request for the same name returns the same Typeface object instead of reading the
 * asset again. The three named getters only pass their constant to getTypeface, which does the
 * switching and the caching.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceFactory {


    public static final String MOBILE_NORMAL ="mobile_normal_fa";
    public static final String MOBILE_LIGHT="mobile_light_fa";
    public static final String MOBILE_BOLD="mobile_bold_fa";

    private static Typeface mobileNormalTypeface=null;
    private static Typeface mobileLightTypeface=null;
    private static Typeface mobileBoldTypeface=null;


    public static Typeface getMobileNormalTypeface(Context context)
    {
        return  getTypeface(context,MOBILE_NORMAL);
    }

    public static Typeface getMobileLightTypeface(Context context)
    {
        return  getTypeface(context,MOBILE_LIGHT);
    }


    public static Typeface getMobileBoldTypeface(Context context)
    {
        return  getTypeface(context,MOBILE_BOLD);
    }


    /**
     * Any string other than the three constants falls through to null, and a null name throws
     * NullPointerException from the string switch.
     */
    public static Typeface getTypeface(Context context,String typefaceName)
    {
        switch (typefaceName)
        {
            case (MOBILE_NORMAL):
                // The context is used only on the first load of each font; once the field is set,
                // later calls ignore it.
                if (mobileNormalTypeface==null)
                    mobileNormalTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/mobile_normal_fa.ttf");

                return mobileNormalTypeface;

            case (MOBILE_LIGHT):
                if (mobileLightTypeface==null)
                    mobileLightTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/mobile_light_fa.ttf");

                return mobileLightTypeface;

            case (MOBILE_BOLD):
                if (mobileBoldTypeface==null)
                    mobileBoldTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/mobile_bold_fa.ttf");

                return mobileBoldTypeface;

        }
        return null;
    }


}
