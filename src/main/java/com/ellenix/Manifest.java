package com.ellenix;

/**
 * Custom permission names scoped under the com.ellenix package prefix.
 */
public final class Manifest {

    public final static class permission {

        public static final String C2D_MESSAGE = "com.ellenix.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "com.ellenix.permission.MAPS_RECEIVE";
    }
}
