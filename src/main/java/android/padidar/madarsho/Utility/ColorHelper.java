package android.padidar.madarsho.Utility;

import android.app.Activity;

public class ColorHelper {

    // material design hues (red, pink, purple, deep purple, indigo, blue, light blue, cyan, teal,
    // green, light green, lime, yellow, amber, orange, deep orange, brown, grey, blue grey)
    private static final int[] SHADE_300 = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6, 0xFF4FC3F7,
            0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFDCE775, 0xFFFFF176, 0xFFFFD54F,
            0xFFFFB74D, 0xFFFF8A65, 0xFFA1887F, 0xFFE0E0E0, 0xFF90A4AE};
    private static final int[] SHADE_500 = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4,
            0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
            0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B};
    private static final int[] SHADE_700 = {
            0xFFD32F2F, 0xFFC2185B, 0xFF7B1FA2, 0xFF512DA8, 0xFF303F9F, 0xFF1976D2, 0xFF0288D1,
            0xFF0097A7, 0xFF00796B, 0xFF388E3C, 0xFF689F38, 0xFFAFB42B, 0xFFFBC02D, 0xFFFFA000,
            0xFFF57C00, 0xFFE64A19, 0xFF5D4037, 0xFF616161, 0xFF455A64};

    /**
     * A material colour of the given shade ("300", "700"; anything else gives a 500 colour). The
     * hue is picked from the string's hash, so the same string always gives the same colour.
     */
    public static int getMatColor(Activity activity, String typeColor) {
        int[] colors;
        if ("300".equals(typeColor))
            colors = SHADE_300;
        else if ("700".equals(typeColor))
            colors = SHADE_700;
        else
            colors = SHADE_500;
        int index = (typeColor.hashCode() & 0x7fffffff) % colors.length;
        return colors[index];
    }
}
