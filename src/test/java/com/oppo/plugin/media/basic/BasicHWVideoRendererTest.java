/*
 * Drives the renderer built by the plug-in's factory under shadows that record viewports, draws
 * and swap targets. It checks that frames land on the current target through a switch, disable,
 * re-enable and a null target, and that a target EGL refuses fails the next render.
 */
package com.oppo.plugin.media.basic;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlShadows.RecordingGLES20.class, GlShadows.RecordingEGL14.class})
public class BasicHWVideoRendererTest {
    private final Surface first = new Surface(new SurfaceTexture(1));
    private final Surface second = new Surface(new SurfaceTexture(2));
    private BasicHWVideoRenderer renderer;

    @Before
    public void setUp() throws Exception {
        GlShadows.reset();
        renderer = (BasicHWVideoRenderer) PluginHostExample.createRenderer();
        // The surface comes before enable, so the mediator is built here at 0x0; enable finds it
        // and does nothing, and the format report resizes it to 320x240.
        renderer.handleMessage(C.MSG_SET_SURFACE, first);
        renderer.enable(false);
        // As the engine reports once its decoder knows the video's size.
        renderer.onOutputFormatChanged(null, MediaFormat.createVideoFormat("video/avc", 320, 240));
    }

    @After
    public void tearDown() {
        renderer.disable();
    }

    // render posts a frame into the mediator; idling the render thread lets it be drawn and
    // swapped, which is when the shadows record it.
    private void renderFrame() throws Exception {
        renderer.render(0, 0);
        GlShadows.idleRenderThread();
    }

    @Test
    public void theFactorySuppliesThisRenderer() throws Exception {
        assertTrue(PluginHostExample.createRenderer() instanceof BasicHWVideoRenderer);
    }

    @Test
    public void drawsEachFrameOntoTheCurrentTarget() throws Exception {
        renderFrame();
        assertEquals(Arrays.asList("320x240"), GlShadows.viewports);
        assertEquals(Arrays.asList(GLES20.GL_TRIANGLE_STRIP + ":0:4"), GlShadows.draws);
        assertEquals(Arrays.asList(first), GlShadows.swapped);

        renderer.handleMessage(C.MSG_SET_SURFACE, second);
        renderFrame();
        assertEquals(Arrays.asList(first, second), GlShadows.swapped);

        // Taken before disable, whose release of the mediator is checked to end this thread; the
        // join is bounded at five seconds.
        Thread renderThread = GlShadows.renderLooper.getThread();
        renderer.disable();
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());

        // A new mediator is built from the kept target and size, so the third swap goes to second.
        renderer.enable(false);
        renderFrame();
        assertEquals(Arrays.asList(first, second, second), GlShadows.swapped);

        renderer.handleMessage(C.MSG_SET_SURFACE, null);
        renderFrame();
        // With a null target the frame is still rendered but not swapped, so the count stays 3.
        assertEquals(3, GlShadows.swapped.size());
    }

    @Test
    public void aTargetThatEglRefusesFailsTheNextRender() throws Exception {
        Surface released = new Surface(new SurfaceTexture(3));
        released.release();
        renderer.handleMessage(C.MSG_SET_SURFACE, released);
        GlShadows.idleRenderThread();
        try {
            renderer.render(0, 0);
            fail();
        } catch (ExoPlaybackException e) {
            assertTrue(e.getCause().getMessage().startsWith("eglCreateWindowSurface failed"));
        }
    }
}
