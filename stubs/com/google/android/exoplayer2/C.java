// Stand-in for the engine's 2.x API (not served in that form).
package com.google.android.exoplayer2;

public final class C {
    /** The message's payload is the Surface to render to, or null. */
    public static final int MSG_SET_SURFACE = 1;
}
