/*
 * Maps 1 through 10 to fixed Persian words and every other int to its decimal digits.
 */
package android.padidar.madarsho.Utility;

public class NumberHelper {
    public static String getFarsiNumberString(int num){
        // Digits are the default, so 0, negatives and numbers from 11 up pass through the switch
        // unchanged; for example, 11 gives "11".
        String res = String.valueOf(num);
        switch (num){
            case 1:
                res = "اول";
                break;
            case 2:
                res = "دوم";
                break;
            case 3:
                res = "سوم";
                break;
            case 4:
                res = "چهارم";
                break;
            case 5:
                res = "پنجم";
                break;
            case 6:
                res = "ششم";
                break;
            case 7:
                res = "هفتم";
                break;
            case 8:
                res = "هشتم";
                break;
            case 9:
                res = "نهم";
                break;
            case 10:
                res = "دهم";
                break;

        }
        return res;
    }
}
