// Stand-in for the host player's component factory (not served): where a hook returns null, the
// player keeps its own component.
package com.oppo.oppoplayer.extension;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class ComponentsFactory {
    public Renderer createHardwareVideoRenderers(Context context, MediaCodecSelector mediaCodecSelector,
            long allowedJoiningTimeMs, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, VideoRendererEventListener eventListener,
            int maxDroppedFramesToNotify) {
        return null;
    }
}
