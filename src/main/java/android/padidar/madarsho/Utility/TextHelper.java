/*
 * Text helpers. getNumberString turns day numbers 1 to 41 into localized ordinal words taken from
 * string resources, and any other number into plain digits. unicodeToText rebuilds text from
 * space-separated escape sequences made of a backslash, 'u' and hex digits. getUtcTime formats
 * epoch milliseconds as a 14-digit timestamp. The ordinal strings sit in static fields that are
 * filled together on the first getNumberString call and reused afterwards.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextHelper {
    /**
     * Cached ordinal words for 1 to 41, one field per number; all of them are null until the first
     * getNumberString call fills them.
     */
    private static String one;
    private static String two;
    private static String three;
    private static String four;
    private static String five;
    private static String six;
    private static String seven;
    private static String eight;
    private static String nine;
    private static String ten;
    private static String eleven;
    private static String twelve;
    private static String thirteen;
    private static String fourteen;
    private static String fifteen;
    private static String sixteen;
    private static String seventeen;
    private static String eighteen;
    private static String nineteen;
    private static String twenty;
    private static String tOne;
    private static String tTwo;
    private static String tThree;
    private static String tFour;
    private static String tFive;
    private static String tSix;
    private static String tSeven;
    private static String tEight;
    private static String tNine;
    private static String thirty;
    private static String thOne;
    private static String thTwo;
    private static String thThree;
    private static String thFour;
    private static String thFive;
    private static String thSix;
    private static String thSeven;
    private static String thEight;
    private static String thNine;
    private static String fourty;
    private static String fOne;


    /**
     * The first call needs a non-null context to load the strings. Later calls do not read the
     * context at all, so the cached strings are returned whatever context is passed.
     */
    public static String getNumberString(Context context, int day) {
        // Only `one` is tested because every field is set in this same block; the strings come
        // from the first caller's resources and are not reloaded afterwards.
        if (one == null) {
            one = context.getResources().getString(R.string.first);
            two = context.getResources().getString(R.string.second);
            three = context.getResources().getString(R.string.third);
            four = context.getResources().getString(R.string.fourth);
            five = context.getResources().getString(R.string.fifth);
            six = context.getResources().getString(R.string.sixth);
            seven = context.getResources().getString(R.string.seventh);
            eight = context.getResources().getString(R.string.eighth);
            nine = context.getResources().getString(R.string.ninth);
            ten = context.getResources().getString(R.string.tenth);
            eleven = context.getResources().getString(R.string.eleventh);
            twelve = context.getResources().getString(R.string.twelveth);
            thirteen = context.getResources().getString(R.string.thirteenth);
            fourteen = context.getResources().getString(R.string.fourteenth);
            fifteen = context.getResources().getString(R.string.fifteenth);
            sixteen = context.getResources().getString(R.string.sixteenth);
            seventeen = context.getResources().getString(R.string.seventeenth);
            eighteen = context.getResources().getString(R.string.eighteenth);
            nineteen = context.getResources().getString(R.string.nineteenth);
            twenty = context.getResources().getString(R.string.twentieth);
            tOne = context.getResources().getString(R.string.tOneth);
            tTwo = context.getResources().getString(R.string.tTwoth);
            tThree = context.getResources().getString(R.string.tThreeth);
            tFour = context.getResources().getString(R.string.tFourth);
            tFive = context.getResources().getString(R.string.tFifth);
            tSix = context.getResources().getString(R.string.tSixth);
            tSeven = context.getResources().getString(R.string.tSeventh);
            tEight = context.getResources().getString(R.string.tEighth);
            tNine = context.getResources().getString(R.string.tNinth);
            thirty = context.getResources().getString(R.string.thirtieth);
            thOne = context.getResources().getString(R.string.thOneth);
            thTwo = context.getResources().getString(R.string.thSecond);
            thThree = context.getResources().getString(R.string.thThird);
            thFour = context.getResources().getString(R.string.thFourth);
            thFive = context.getResources().getString(R.string.thFifth);
            thSix = context.getResources().getString(R.string.thSixth);
            thSeven = context.getResources().getString(R.string.thSeventh);
            thEight = context.getResources().getString(R.string.thEighth);
            thNine = context.getResources().getString(R.string.thNinth);
            fourty = context.getResources().getString(R.string.fortieth);
            fOne = context.getResources().getString(R.string.fFirst);
        }
        String r;
        // Each case from 1 to 41 returns its cached field, for example case 21 returns tOne and
        // case 31 returns thOne.
        switch (day) {
            case 1:
                r = one;
                break;
            case 2:
                r = two;
                break;
            case 3:
                r = three;
                break;
            case 4:
                r = four;
                break;
            case 5:
                r = five;
                break;
            case 6:
                r = six;
                break;
            case 7:
                r = seven;
                break;
            case 8:
                r = eight;
                break;
            case 9:
                r = nine;
                break;
            case 10:
                r = ten;
                break;
            case 11:
                r = eleven;
                break;
            case 12:
                r = twelve;
                break;
            case 13:
                r = thirteen;
                break;
            case 14:
                r = fourteen;
                break;
            case 15:
                r = fifteen;
                break;
            case 16:
                r = sixteen;
                break;
            case 17:
                r = seventeen;
                break;
            case 18:
                r = eighteen;
                break;
            case 19:
                r = nineteen;
                break;
            case 20:
                r = twenty;
                break;
            case 21:
                r = tOne;
                break;
            case 22:
                r = tTwo;
                break;
            case 23:
                r = tThree;
                break;
            case 24:
                r = tFour;
                break;
            case 25:
                r = tFive;
                break;
            case 26:
                r = tSix;
                break;
            case 27:
                r = tSeven;
                break;
            case 28:
                r = tEight;
                break;
            case 29:
                r = tNine;
                break;
            case 30:
                r = thirty;
                break;
            case 31:
                r = thOne;
                break;
            case 32:
                r = thTwo;
                break;
            case 33:
                r = thThree;
                break;
            case 34:
                r = thFour;
                break;
            case 35:
                r = thFive;
                break;
            case 36:
                r = thSix;
                break;
            case 37:
                r = thSeven;
                break;
            case 38:
                r = thEight;
                break;
            case 39:
                r = thNine;
                break;
            case 40:
                r = fourty;
                break;
            case 41:
                r = fOne;
                break;
            default:
                // Numbers outside 1 to 41, including 0 and negatives, fall back to their decimal
                // digits: 42 gives "42" and -3 gives "-3".
                r = String.valueOf(day);
                break;
        }
        return r;

    }

    /**
     * Brackets, dots, double quotes and newlines are stripped first, and the text is then split on
     * spaces into words, each decoded escape by escape.
     */
    public static String unicodeToText(String unicode) {
        String[] temp = unicode.replace("[", "").replace("]", "").replace(".", "").replace("\"", "").replace("\n", "").split(" ");
        String res = "";

        for (String t : temp) {
            // Removing backslashes leaves each escape as 'u' plus hex digits, so a word becomes,
            // for example, u0041u0042.
            t = t.replace("\\", "");
            // Splitting u0041u0042 on 'u' gives "", "0041" and "0042". Index 0 is skipped, so
            // anything before the first 'u' is discarded, and the rest decode to 'A' and 'B'.
            String[] tt = t.split("u");
            for (int i = 1; i < tt.length; i++) {
                // Each piece becomes one UTF-16 char. A piece that isn't hexadecimal throws
                // NumberFormatException to the caller, and for a larger value the char cast keeps
                // only the low 16 bits.
                res += (char) Integer.parseInt(tt[i], 16);

            }
            // A space follows every word, so the result always ends with a space; an empty input
            // returns a single space.
            res += " ";

        }
        return res;
    }

    /**
     * No time zone is set on the formatter, so the fields show the device's default zone, with
     * hours on a 24-hour clock. Locale.US keeps the digits ASCII even when the device uses a
     * Persian or Arabic locale.
     */
    public static String getUtcTime(long milli) {
        Date date = new Date(milli);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String formattedDate = sdf.format(date);
        return formattedDate;

    }
}
