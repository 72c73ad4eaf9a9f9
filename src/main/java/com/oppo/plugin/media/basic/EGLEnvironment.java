/*
 * Builds EGL on the calling thread in a fixed order: display, one config for both window and
 * pbuffer surfaces, an ES 2 context, and a 1x1 pbuffer made current. It then creates a GL texture
 * with a SurfaceTexture on it, and last the target's window surface. setSurface later swaps the
 * window surface while the pbuffer keeps the context current between targets, so GL work never
 * lacks a context.
 */
package com.oppo.plugin.media.basic;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * The EGL display, context and output surface of the mediator's render thread, with the external
 * texture and SurfaceTexture that the decoder draws into; every method must run on that thread.
 */
public class EGLEnvironment {
    private EGLDisplay eglDisplay;
    /**
     * Shared by the pbuffer and every window surface, so it must allow both surface types.
     */
    private EGLConfig eglConfig;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    // 1x1 surface that keeps the context current while there is no target.
    private EGLSurface pbufferSurface = EGL14.EGL_NO_SURFACE;
    private EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;
    private int surfaceTextureId;
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;

    // Throws a RuntimeException when any step fails.
    public void init(Surface target, int targetWidth, int targetHeight) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version to version[0] and the minor to version[1];
        // neither is used afterwards.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw eglFailure("eglInitialize");
        }
        int[] configAttribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // At most one config is asked for; a true result with numConfigs 0 means nothing matched,
        // so both are checked.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] == 0) {
            throw eglFailure("eglChooseConfig");
        }
        eglConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            throw eglFailure("eglCreateContext");
        }
        int[] pbufferAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        pbufferSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, pbufferAttribs, 0);
        if (pbufferSurface == EGL14.EGL_NO_SURFACE) {
            throw eglFailure("eglCreatePbufferSurface");
        }
        // GL calls need a current context, and the pbuffer gives one before any target exists.
        makeCurrent(pbufferSurface);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        surfaceTextureId = textures[0];
        surfaceTexture = new SurfaceTexture(surfaceTextureId);

        // The first target goes through the same path as later ones; with null, only the pbuffer
        // stays current.
        setSurface(target, targetWidth, targetHeight);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getSurfaceTextureId() {
        return surfaceTextureId;
    }

    // Drops the current output; a non-null target becomes the new one. Throws when EGL refuses it.
    public void setSurface(Surface target, int targetWidth, int targetHeight) {
        surfaceWidth = targetWidth;
        surfaceHeight = targetHeight;
        // The pbuffer is made current before the old window surface is destroyed, so the context
        // keeps a surface even when the new target is null or refused.
        if (hasOutputSurface()) {
            makeCurrent(pbufferSurface);
            EGL14.eglDestroySurface(eglDisplay, windowSurface);
            windowSurface = EGL14.EGL_NO_SURFACE;
        }
        if (target != null) {
            EGLSurface surface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, target,
                    new int[]{EGL14.EGL_NONE}, 0);
            // The old surface is already gone, so a refused target leaves no output and the
            // pbuffer current.
            if (surface == EGL14.EGL_NO_SURFACE) {
                throw eglFailure("eglCreateWindowSurface");
            }
            windowSurface = surface;
            makeCurrent(windowSurface);
        }
    }

    public boolean hasOutputSurface() {
        return windowSurface != EGL14.EGL_NO_SURFACE;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public void swapBuffers() {
        EGL14.eglSwapBuffers(eglDisplay, windowSurface);
    }

    // Also frees what a failed init built.
    public void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        // A name of 0, left when init failed before glGenTextures, is ignored by glDeleteTextures.
        GLES20.glDeleteTextures(1, new int[]{surfaceTextureId}, 0);
        // The texture goes while the context may still be current; unbinding it first lets the
        // surfaces and context be destroyed, and eglTerminate comes last.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (hasOutputSurface()) {
            EGL14.eglDestroySurface(eglDisplay, windowSurface);
        }
        EGL14.eglDestroySurface(eglDisplay, pbufferSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
    }

    private void makeCurrent(EGLSurface surface) {
        if (!EGL14.eglMakeCurrent(eglDisplay, surface, surface, eglContext)) {
            throw eglFailure("eglMakeCurrent");
        }
    }

    private static RuntimeException eglFailure(String op) {
        // eglGetError also clears the thread's error; the code prints as hex, so 12299 reads "EGL
        // error 0x300b".
        return new RuntimeException(op + " failed: EGL error 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
}
