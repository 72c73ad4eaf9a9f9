/*
 * Draws one external OES texture, such as a SurfaceTexture frame, as a quad filling the current
 * viewport with an OpenGL ES 2.0 program. initIfNeed builds the program and looks up its attribute
 * and uniform handles once. render then clears, binds the texture, uploads the texture transform
 * and draws a four-vertex triangle strip, and destroy deletes the program. All three expect the
 * same GL context to be current, and render does nothing until initIfNeed has run.
 */
package com.oppo.plugin.media.basic;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class MyGLRender {
    private int programId;
    // Handles to the GL program and various components of it.
    private int aPositionHandle;
    private int aTextureCoordHandle;
    private int uTexMatrixHandle;

    /**
     * Positions pass through unchanged as clip-space coordinates; each texture coordinate is
     * multiplied by uTexMatrix, the per-frame transform given to render, and its xy goes to the
     * fragment stage.
     */
    public static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "uniform mat4 uTexMatrix;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "    gl_Position = aPosition;\n" +
                    "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                    "}";

    /**
     * The external-image extension and samplerExternalOES are needed because SurfaceTexture frames
     * are bound as GL_TEXTURE_EXTERNAL_OES, which a plain sampler2D cannot read.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";

    /**
     * Four x,y corners in strip order (bottom-left, bottom-right, top-left, top-right), so
     * triangles (0,1,2) and (1,2,3) cover the whole viewport.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f, 1.0f, -1.0f,
            -1.0f, 1.0f, 1.0f, 1.0f,
    };

    /**
     * Texture corners are listed in the same order as the positions, mapping the full 0..1 texture
     * range onto the quad before uTexMatrix is applied.
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 1.0f, 1.0f,
    };

    private static final FloatBuffer FULL_RECTANGLE_BUF =
            OpenglUtils.nativeFloatBuffer(FULL_RECTANGLE_COORDS);
    private static final FloatBuffer FULL_RECTANGLE_TEX_BUF =
            OpenglUtils.nativeFloatBuffer(FULL_RECTANGLE_TEX_COORDS);

    private boolean isInitialized;

    public MyGLRender() {
    }

    /**
     * The flag is raised before the GL calls, so later calls skip this block; destroy clears it,
     * so the next call builds a new program.
     */
    public void initIfNeed() {
        if (!isInitialized) {
            isInitialized = true;
            programId = OpenglUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            OpenglUtils.checkGLError("loadProgram");

            aPositionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
            OpenglUtils.checkGLError("glGetAttribLocation:aPosition");

            aTextureCoordHandle = GLES20.glGetAttribLocation(programId, "aTextureCoord");
            OpenglUtils.checkGLError("glGetAttribLocation:aTextureCoord");

            uTexMatrixHandle = GLES20.glGetUniformLocation(programId, "uTexMatrix");
            OpenglUtils.checkGLError("glGetUniformLocation:uTexMatrix");
        }
    }

    public void render(int surfaceTextureId, float[] texMatrix) {
        if (isInitialized) {
            OpenglUtils.checkGLError("draw start");
            GLES20.glClearColor(1f, 0f, 0f, 1f);
            OpenglUtils.checkGLError("glClearColor");

            // background clear
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            OpenglUtils.checkGLError("glClear");

            GLES20.glUseProgram(programId);
            OpenglUtils.checkGLError("glUseProgram");

            // A surfaceTextureId of -1 skips binding, leaving whatever is already bound on texture
            // unit 0 in place for the draw.
            if (surfaceTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, surfaceTextureId);
                OpenglUtils.checkGLError("glBindTexture texture");
            }

            GLES20.glUniformMatrix4fv(uTexMatrixHandle, 1, false, texMatrix, 0);
            OpenglUtils.checkGLError("glUniformMatrix4fv uTexMatrix");

            GLES20.glEnableVertexAttribArray(aPositionHandle);
            OpenglUtils.checkGLError("glEnableVertexAttribArray aPosition");
            // A stride of 8 bytes is two 4-byte floats, matching the tightly packed x,y pairs in
            // the buffer.
            GLES20.glVertexAttribPointer(aPositionHandle, 2, GLES20.GL_FLOAT, false, 8, FULL_RECTANGLE_BUF);
            OpenglUtils.checkGLError("glVertexAttribPointer aPosition");

            GLES20.glEnableVertexAttribArray(aTextureCoordHandle);
            OpenglUtils.checkGLError("glEnableVertexAttribArray aTextureCoordHandler");
            GLES20.glVertexAttribPointer(aTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 8, FULL_RECTANGLE_TEX_BUF);
            OpenglUtils.checkGLError("glVertexAttribPointer aTextureCoordHandler");

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            OpenglUtils.checkGLError("glDrawArrays");

            // Attributes, texture and program are unbound after the draw, so GL state left on this
            // context no longer refers to this program.
            GLES20.glDisableVertexAttribArray(aPositionHandle);
            GLES20.glDisableVertexAttribArray(aTextureCoordHandle);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            GLES20.glUseProgram(0);
        }
    }

    public void destroy() {
        isInitialized = false;
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }
}
