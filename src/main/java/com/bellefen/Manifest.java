package com.bellefen;

public final class Manifest {
    /**
     * These are permission name strings under the com.bellefen prefix.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.bellefen.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.bellefen.permission.MAPS_RECEIVE";
    }
}
