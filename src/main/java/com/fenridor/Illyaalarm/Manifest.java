/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.fenridor.Illyaalarm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenridor.Illyaalarm.permission.C2D_MESSAGE";
    }
}
