// Stand-in for the engine's 2.x API (not served in that form): a type only.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
