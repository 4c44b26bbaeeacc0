/*
 * Holds one pregnancy milestone for a given week.
 */
package android.padidar.madarsho.Dtos.SubDtos;

public class PregnantMilestone implements Comparable<PregnantMilestone> {

    public Integer week;

    public String image;

    public Integer featured;

    public String text;

    public String url;

    public String title;

    @Override
    public int compareTo(PregnantMilestone o) {
        // Sorts by ascending week. Both weeks must be non-null, since unboxing a null throws.
        return week - o.week;
    }
}
