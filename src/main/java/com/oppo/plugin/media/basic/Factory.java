/*
 * Supplies the player's hardware video renderer. The single override passes every argument it
 * receives, unchanged and in the same order, to a new BasicHWVideoRenderer and returns it. The
 * player therefore gets that class whenever the base components factory is asked for a hardware
 * video renderer.
 */
package com.oppo.plugin.media.basic;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.oppo.oppoplayer.extension.ComponentsFactory;

public class Factory extends ComponentsFactory {
    @Nullable
    @Override
    public Renderer createHardwareVideoRenderers(Context context,
                                                    MediaCodecSelector mediaCodecSelector,
                                                    long allowedJoiningTimeMs,
                                                    @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                                    boolean playClearSamplesWithoutKeys,
                                                    @NonNull Handler eventHandler,
                                                    @NonNull VideoRendererEventListener eventListener,
                                                    int maxDroppedFramesToNotify) {
        // A fresh renderer is built on each call and nothing is cached, so two calls yield two
        // separate instances.
        return new BasicHWVideoRenderer(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys,
                eventHandler, eventListener, maxDroppedFramesToNotify);
    }
}
