package android.padidar.madarsho.CustomComponents.MyCalendarView.utils;

public class LanguageUtils {

    /**
     * Replaces the ASCII digits 0-9 with the Persian digits ۰-۹ and leaves every other character,
     * Persian digits included, as it is.
     */
    public static String getPersianNumbers(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append((char) ('\u06F0' + (c - '0')));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
