package android.padidar.madarsho.CustomComponents;

/**
 * A dotted version such as "1.4.4", compared part by part as numbers. A missing part counts as 0,
 * so "1.0" and "1.0.0" are equal and "1.0.1.1" is after "1.0.0.1".
 */
public class ComparableVersion implements Comparable<ComparableVersion> {

    private final int[] parts;

    public ComparableVersion(String version) {
        String[] items = version.trim().split("\\.");
        parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            parts[i] = Integer.parseInt(items[i].trim());
        }
    }

    @Override
    public int compareTo(ComparableVersion other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
