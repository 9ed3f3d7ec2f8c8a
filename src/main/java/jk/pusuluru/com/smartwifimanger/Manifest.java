/*
 * Holds the app's C2D_MESSAGE permission name as one string constant.
 */
package jk.pusuluru.com.smartwifimanger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jk.pusuluru.com.smartwifimanger.permission.C2D_MESSAGE";
    }
}
