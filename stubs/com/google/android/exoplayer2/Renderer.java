// Stand-in for the engine's 2.x API (not served in that form).
package com.google.android.exoplayer2;

public interface Renderer {
    void handleMessage(int messageType, Object message) throws ExoPlaybackException;

    void enable(boolean joining) throws ExoPlaybackException;

    void disable();

    void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;
}
