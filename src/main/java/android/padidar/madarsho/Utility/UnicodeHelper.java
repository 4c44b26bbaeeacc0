package android.padidar.madarsho.Utility;

public class UnicodeHelper {

    /**
     * The heart character; the tab of liked contents carries it as its name.
     */
    public static String getHeart() {
        return "\u2764";
    }
}
