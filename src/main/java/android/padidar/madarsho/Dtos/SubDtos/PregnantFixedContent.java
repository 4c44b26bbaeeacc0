/*
 * Holds fixed pregnancy data: milestones, BMI ranges, weight-gain bounds, comments and a week
 * range. The getters fill in a default when the week value is absent.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import java.util.ArrayList;

public class PregnantFixedContent {

    public ArrayList<PregnantMilestone> milestones;

    public ArrayList<BmiRange> bmiRanges;

    public Float minGainWeight;

    public Float maxGainWeight;

    public String underweightComment;

    public String normalComment;

    public String overweightComment;

    public String enterWeightComment;

    public Integer minWeeks;

    public Integer maxWeeks;

    public int getMaxWeeks() {
        // With no maxWeeks the result is 9 + 32 = 41.
        if(maxWeeks == null)
            return 9 + 32;
        return maxWeeks;
    }

    public int getMinWeeks() {
        // With no minWeeks the result is 4.
        if(minWeeks == null)
            return 4;
        return minWeeks;
    }

    public PregnantFixedContent() {
    }
}
