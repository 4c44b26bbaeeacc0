package android.padidar.madarsho.ViewModels;

/**
 * Where the user stands in her cycle: phase 1 follicular, 2 ovulation days, 3 ovulation day,
 * 4 luteal. phaseDay is the cycle day in phase 1 and a day count within the phase otherwise.
 */
public class TtcSituation {
    public int phase;
    public int phaseDay;

    public TtcSituation(int phase, int phaseDay) {
        this.phase = phase;
        this.phaseDay = phaseDay;
    }
}
