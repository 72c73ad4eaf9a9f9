// Stand-in for the engine's 2.x API (not served in that form): a type and the player's default.
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
