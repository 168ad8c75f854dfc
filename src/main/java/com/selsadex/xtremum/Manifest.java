/*
 * Holds the C2D_MESSAGE permission name as a string constant under the app package.
 */
package com.selsadex.xtremum;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selsadex.xtremum.permission.C2D_MESSAGE";
    }
}
