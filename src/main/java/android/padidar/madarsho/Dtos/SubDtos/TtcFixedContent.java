package android.padidar.madarsho.Dtos.SubDtos;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed content for users trying to conceive (and, in the same shape, for users tracking only
 * their cycle).
 */
public class TtcFixedContent {

    public List<BmiRange> bmiRanges;

    public ArrayList<TtcMilestone> milestones;

    public TtcFixedContent() {
    }
}
