package android.padidar.madarsho.Dtos.SubDtos;

/**
 * A symptom interval as Persian date strings. Either side may be null: a start alone is an open
 * interval, an end alone closes the open one.
 */
public class StartEnd {
    public String start;
    public String end;

    public StartEnd(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public boolean hasStart() {
        return start != null;
    }

    public boolean hasEnd() {
        return end != null;
    }
}
