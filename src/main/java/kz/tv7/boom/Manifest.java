/*
 * Holds a permission name string as a constant in a nested permission class.
 */
package kz.tv7.boom;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.google.android.gcm.demo.app.permission.C2D_MESSAGE";
    }
}
