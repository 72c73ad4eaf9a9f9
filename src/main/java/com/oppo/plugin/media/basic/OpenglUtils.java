/*
 * Static GL helpers: loadProgram compiles two shaders and links them, returning 0 on any failure
 * after logging and deleting what it made. nativeFloatBuffer copies floats into direct
 * native-order memory for GL to read, and checkGLError logs and clears pending GL errors.
 */
package com.oppo.plugin.media.basic;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers for the render thread; failures are logged, never thrown, since the render thread
 * has no catch around a frame.
 */
public class OpenglUtils {
    private static final String TAG = "OpenglUtils";

    public static FloatBuffer nativeFloatBuffer(float[] values) {
        // Four bytes per float, so 8 floats take 32 bytes; direct and native-order because GL
        // reads the data from native memory.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // put leaves the position at the end; resetting it to 0 lets GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Returns the linked program, or 0 when a shader fails to compile or the program to link.
     */
    public static int loadProgram(String vertexShader, String fragmentShader) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (vertex == 0 || fragment == 0) {
            // glDeleteShader ignores 0, so both are passed whichever one failed.
            GLES20.glDeleteShader(vertex);
            GLES20.glDeleteShader(fragment);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // The linked program keeps what it needs of the shaders.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Both failure paths return 0, so callers must test for it.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static void checkGLError(String op) {
        int error;
        // Each glGetError call returns and clears one recorded error, so the loop logs them all
        // until GL_NO_ERROR.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
