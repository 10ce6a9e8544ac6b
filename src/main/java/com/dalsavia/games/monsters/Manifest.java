/*
 * Holds the package's cloud-to-device messaging permission name as a constant.
 */
package com.dalsavia.games.monsters;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalsavia.games.monsters.permission.C2D_MESSAGE";
    }
}
