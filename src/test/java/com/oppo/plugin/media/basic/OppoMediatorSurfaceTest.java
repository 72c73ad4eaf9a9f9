/*
 * Checks that newInstance passes a failure from its render thread to the caller and lets that
 * thread end, and that a working mediator is valid and ends its thread on release, even when
 * released twice.
 */
package com.oppo.plugin.media.basic;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlShadows.RecordingEGL14.class})
public class OppoMediatorSurfaceTest {
    @Test
    public void rethrowsAFailedInitAndReleasesItsThreadOnce() throws Exception {
        Surface released = new Surface(new SurfaceTexture(1));
        released.release();
        try {
            OppoMediatorSurface.newInstance(released, 16, 16);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("eglCreateWindowSurface failed"));
        }
        // renderLooper was set by the thread that asked for the window surface, so it names the
        // failed render thread.
        Thread failedThread = GlShadows.renderLooper.getThread();
        failedThread.join(5000);
        assertFalse(failedThread.isAlive());

        OppoMediatorSurface mediator = OppoMediatorSurface.newInstance(new Surface(new SurfaceTexture(2)), 16, 16);
        assertTrue(mediator.isValid());
        Thread renderThread = GlShadows.renderLooper.getThread();
        mediator.release();
        // A second release must not throw.
        mediator.release();
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());
    }
}
