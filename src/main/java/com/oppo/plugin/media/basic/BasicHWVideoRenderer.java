/*
 * Hands the superclass an OppoMediatorSurface built from the player's surface and the current
 * video size, never the player's surface itself. The mediator is built by the first surface
 * message or enable that finds a target. It then follows later targets and size changes through
 * setTargetSurface, reports its errors through render, and is released on disable. The target and
 * size survive disable, so the next enable rebuilds the mediator with them.
 */
package com.oppo.plugin.media.basic;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.oppo.oppoplayer.core.Logger;

/**
 * Hardware video renderer whose decoder always draws into an {@link OppoMediatorSurface}; the
 * player's surface becomes the mediator's target, so it can change or go away without touching
 * the decoder.
 */
public class BasicHWVideoRenderer extends MediaCodecVideoRenderer {
    private static final String TAG = "BasicHWVideoRenderer";

    /**
     * The player's most recent surface, possibly null; kept across disable so the next enable can
     * wrap it again.
     */
    private Surface targetSurface;
    /**
     * Non-null only between a wrap with a non-null target and the next disable; while set, it is
     * the superclass's output surface.
     */
    private OppoMediatorSurface mediatorSurface;
    // The decoded video's size, which each frame is drawn at.
    private int width;
    private int height;

    public BasicHWVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
                                DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys,
                eventHandler, eventListener, maxDroppedFramesToNotify);
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType != C.MSG_SET_SURFACE) {
            super.handleMessage(messageType, message);
            return;
        }
        targetSurface = (Surface) message;
        // A mediator built here before any format report gets 0x0, since width and height are
        // still 0; the later size report resizes it.
        if (mediatorSurface == null) {
            wrapTargetSurface();
        } else {
            // A null target drops frames while decoding goes on.
            Logger.i(TAG, getIndex(), "switch target to " + targetSurface);
            mediatorSurface.setTargetSurface(targetSurface, width, height);
        }
    }

    // The decoder gets the mediator in place of the target, once there is a target.
    private void wrapTargetSurface() throws ExoPlaybackException {
        if (targetSurface != null) {
            Logger.i(TAG, getIndex(), "wrap target " + targetSurface + " at " + width + "x" + height);
            mediatorSurface = OppoMediatorSurface.newInstance(targetSurface, width, height);
            super.handleMessage(C.MSG_SET_SURFACE, mediatorSurface);
        }
    }

    @Override
    protected void onOutputFormatChanged(MediaCodec codec, MediaFormat outputFormat) {
        super.onOutputFormatChanged(codec, outputFormat);
        int newWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int newHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Only a real change retargets: a repeated 320x240 report does nothing, while a move to
        // 1280x720 calls setTargetSurface with the same target and the new size.
        if (newWidth != width || newHeight != height) {
            width = newWidth;
            height = newHeight;
            Logger.i(TAG, getIndex(), "video size " + width + "x" + height);
            if (mediatorSurface != null) {
                mediatorSurface.setTargetSurface(targetSurface, width, height);
            }
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        if (mediatorSurface != null) {
            try {
                // An error the mediator kept, such as EGL refusing a new target, is rethrown here
                // with this renderer's index before the superclass renders the frame.
                mediatorSurface.maybeThrowException();
            } catch (Exception e) {
                throw ExoPlaybackException.createForRenderer(e, getIndex());
            }
        }
        super.render(positionUs, elapsedRealtimeUs);
    }

    @Override
    protected void onEnabled(boolean joining) throws ExoPlaybackException {
        super.onEnabled(joining);
        // When a surface arrived before enable, the mediator already exists and this does nothing.
        if (mediatorSurface == null) {
            wrapTargetSurface();
        }
    }

    @Override
    protected void onDisabled() {
        // Released before the superclass's own disable; setting it null makes the next enable
        // build a fresh one.
        if (mediatorSurface != null) {
            Logger.i(TAG, getIndex(), "release mediator");
            mediatorSurface.release();
            mediatorSurface = null;
        }
        super.onDisabled();
    }
}
