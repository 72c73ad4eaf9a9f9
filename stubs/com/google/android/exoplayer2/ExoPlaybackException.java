// Stand-in for the engine's 2.x API (not served in that form).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    private ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ExoPlaybackException createForRenderer(Exception cause, int rendererIndex) {
        return new ExoPlaybackException("Renderer " + rendererIndex + " failed", cause);
    }
}
