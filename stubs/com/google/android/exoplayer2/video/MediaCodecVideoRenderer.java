// Stand-in for the engine's 2.x MediaCodecVideoRenderer (not served in that form): it decodes
// nothing, and each render posts one blank frame to the output surface in place of a decoded one.
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

public class MediaCodecVideoRenderer implements Renderer {
    private Surface surface;

    /**
     * Every argument is dropped here, whereas ExoPlayer's renderer keeps them for codec choice,
     * DRM, joining and event reports.
     */
    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == C.MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }

    @Override
    public final void enable(boolean joining) throws ExoPlaybackException {
        onEnabled(joining);
    }

    @Override
    public final void disable() {
        onDisabled();
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        if (surface != null && surface.isValid()) {
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }
    }

    protected void onEnabled(boolean joining) throws ExoPlaybackException {
    }

    protected void onDisabled() {
    }

    /**
     * Empty here, whereas ExoPlayer's renderer reads the new video size from the format.
     */
    protected void onOutputFormatChanged(MediaCodec codec, MediaFormat outputFormat) {
    }

    /** The stand-in player has this one renderer. */
    protected final int getIndex() {
        return 0;
    }
}
