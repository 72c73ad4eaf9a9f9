package com.oppo.plugin.media.basic;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowGLES20;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's GLES20 and EGL14 draw nothing; these shadows record viewports, draws and the
 * target of each swap, and refuse a window surface for a released Surface, as a real EGL does.
 */
public final class GlShadows {
    /**
     * Written on the render thread and read on the test thread.
     */
    static final List<String> viewports = new CopyOnWriteArrayList<>();
    static final List<String> draws = new CopyOnWriteArrayList<>();
    static final List<Object> swapped = new CopyOnWriteArrayList<>();
    static volatile int programs;
    /** The looper of the render thread that last asked for a window surface. */
    static volatile Looper renderLooper;
    /**
     * Keyed by handle identity; written from the render thread.
     */
    private static final Map<EGLSurface, Object> windows = Collections.synchronizedMap(new IdentityHashMap<>());

    static void reset() {
        viewports.clear();
        draws.clear();
        swapped.clear();
        programs = 0;
    }

    /** Runs what is queued on the render thread, and what that queues in turn. */
    static void idleRenderThread() {
        shadowOf(renderLooper).idle();
    }

    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            // Only the size is recorded; the offset is dropped.
            viewports.add(width + "x" + height);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws.add(mode + ":" + first + ":" + count);
        }

        @Implementation
        protected static int glCreateProgram() {
            programs++;
            // Still delegates, so each program gets a real id.
            return ShadowGLES20.glCreateProgram();
        }
    }

    @Implements(EGL14.class)
    public static class RecordingEGL14 extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object win,
                                                           int[] attribs, int offset) {
            // Set before the validity check, so a refused surface still exposes its thread.
            renderLooper = Looper.myLooper();
            if (!((Surface) win).isValid()) {
                // The same answer a real EGL gives for a released Surface.
                return EGL14.EGL_NO_SURFACE;
            }
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, win, attribs, offset);
            windows.put(surface, win);
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            // A surface that is not in the map records null; the swap always reports success.
            swapped.add(windows.get(surface));
            return true;
        }
    }
}
