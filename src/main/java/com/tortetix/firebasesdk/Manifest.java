/*
 * Exposes one permission name string as Manifest.permission.C2D_MESSAGE.
 */
package com.tortetix.firebasesdk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.gomogames.adventures.permission.C2D_MESSAGE";
    }
}
