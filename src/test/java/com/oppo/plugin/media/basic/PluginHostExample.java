package com.oppo.plugin.media.basic;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.oppo.oppoplayer.extension.ComponentsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host player's part (`mvn test -Dtest=PluginHostExample`): loads the plug-in, hands its
 * renderer the player's surfaces and plays a few frames, printing each step and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {
    /** Loads the plug-in's factory by name and asks it for the renderer, as the player does. */
    static Renderer createRenderer() throws Exception {
        // Loaded by name, so the plug-in class must have this name and a no-argument constructor.
        ComponentsFactory factory = (ComponentsFactory) Class.forName("com.oppo.plugin.media.basic.Factory")
                .getDeclaredConstructor().newInstance();
        return factory.createHardwareVideoRenderers(RuntimeEnvironment.getApplication(), MediaCodecSelector.DEFAULT,
                5000, null, false, new Handler(Looper.getMainLooper()), new VideoRendererEventListener() {
                }, 50);
    }

    @Test
    public void play() throws Exception {
        // Sends the Robolectric log, including the Logger lines, to standard output.
        ShadowLog.stream = System.out;
        Renderer renderer = createRenderer();
        System.out.println("host: got " + renderer.getClass().getName() + "; set a surface, enable, play");
        Surface first = new Surface(new SurfaceTexture(1));
        Surface second = new Surface(new SurfaceTexture(2));
        // As a host may, the surface is set before the renderer is enabled.
        renderer.handleMessage(C.MSG_SET_SURFACE, first);
        renderer.enable(false);
        // As the engine reports once its decoder knows the video's size.
        ((BasicHWVideoRenderer) renderer).onOutputFormatChanged(null,
                MediaFormat.createVideoFormat("video/avc", 1280, 720));
        play(renderer, "switch to a second surface");
        renderer.handleMessage(C.MSG_SET_SURFACE, second);
        play(renderer, "clear the surface");
        // Decoding goes on with nothing shown.
        renderer.handleMessage(C.MSG_SET_SURFACE, null);
        play(renderer, "disable");
        renderer.disable();
        // Released only after disable, so the mediator is gone before its targets are.
        first.release();
        second.release();
    }

    private static void play(Renderer renderer, String next) throws Exception {
        for (int i = 0; i < 3; i++) {
            // Positions of 0, 33000 and 66000 µs, about 30 frames a second.
            renderer.render(i * 33_000L, 0);
        }
        System.out.println("host: rendered 3 frames; " + next);
    }
}
