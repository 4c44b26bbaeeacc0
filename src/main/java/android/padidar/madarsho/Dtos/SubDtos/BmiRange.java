package android.padidar.madarsho.Dtos.SubDtos;

/**
 * A weight range [start, end) and the comment shown for a weight inside it.
 */
public class BmiRange {
    public float start;
    public float end;
    public String comment;
}
