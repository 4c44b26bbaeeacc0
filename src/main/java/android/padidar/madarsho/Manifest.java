/*
 * Declares a permission name as a compile-time constant other code can reference.
 */
package android.padidar.madarsho;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.padidar.madarsho.permission.C2D_MESSAGE";
    }
}
