/*
 * Gives a decoder a Surface whose frames are redrawn with OpenGL onto a separate target Surface,
 * and the target can be swapped later. All the GL work runs on a dedicated HandlerThread.
 * newInstance starts that thread and blocks until it has built the SurfaceTexture and the Surface
 * wrapping it. Each incoming frame posts a render message, so texture update, drawing and buffer
 * swap all happen on that thread. setTargetSurface and release only post messages, and a failed
 * target swap is stored for maybeThrowException to rethrow on the caller's thread.
 */
package com.oppo.plugin.media.basic;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.view.Surface;

import com.oppo.oppoplayer.core.Logger;

/**
 * Surface backed by a {@link SurfaceTexture} whose frames are drawn with OpenGL
 * onto a target Surface on a dedicated <code>HandlerThread</code>.
 */
@TargetApi(17)
public class OppoMediatorSurface extends Surface {

    private static final String TAG = "OppoMediatorSurface";

    /**
     * Written on the handler thread and read on the caller's thread, hence volatile; it holds the
     * last failure from switching the target surface.
     */
    private volatile Exception mError;
    private MediatorSurfaceThread thread;
    private boolean threadReleased;

    public interface RenderCallback {
        void onRenderFinished();
    }


    private OppoMediatorSurface(MediatorSurfaceThread thread, SurfaceTexture surfaceTexture) {
        super(surfaceTexture);
        this.thread = thread;
    }

    /**
     * Blocks the caller until the new thread has finished its setup; any failure from that setup
     * is rethrown here.
     */
    @WorkerThread
    public static OppoMediatorSurface newInstance(Surface target, int targetWidth, int targetHeight) {
        Logger.i(TAG, -1, "create Mediator Surface");
        MediatorSurfaceThread thread = new MediatorSurfaceThread();
        return thread.init(target, targetWidth, targetHeight);
    }
    @WorkerThread
    public void setTargetSurface(Surface target, int targetWidth, int targetHeight) {
        thread.setSurface(target, targetWidth, targetHeight);
    }

    /**
     * The stored error is never cleared, so once a target swap has failed every later call throws
     * it again.
     */
    @WorkerThread
    public void maybeThrowException() throws Exception {
        if (mError != null) {
            throw mError;
        }
    }

    /**
     * The Surface is released first. The check under the thread's monitor then queues the thread's
     * teardown only once, even when release is called repeatedly or from several threads.
     */
    @Override
    public void release() {
        super.release();
        synchronized (thread) {
            if (!threadReleased) {
                thread.release();
                threadReleased = true;
            }
        }
    }

    private static class MediatorSurfaceThread extends HandlerThread implements
            SurfaceTexture.OnFrameAvailableListener, Handler.Callback {
        private static final int MSG_INIT = 1;
        private static final int MSG_UPDATE_SURFACE = 2;
        private static final int MSG_RENDER = 3;
        private static final int MSG_RELEASE = 4;

        private OppoMediatorSurface surface;
        private SurfaceTexture surfaceTexture;
        private Handler handler;
        private RuntimeException initException;

        private Error initError;

        private EGLEnvironment eglEnv;

        private MyGLRender renderer;

        float[] mtx = new float[16];


        public MediatorSurfaceThread() {
            super("MediatorSurface");
            eglEnv = new EGLEnvironment();
            renderer = new MyGLRender();
        }

        @WorkerThread
        public OppoMediatorSurface init(Surface target, int targetWidth, int targetHeight) {
            // getLooper waits until the started thread has prepared its looper, so the handler can
            // be created right away.
            start();
            handler = new Handler(getLooper(), this);
            boolean wasInterrupted = false;
            // The message is sent while this thread holds the monitor, so the notify in MSG_INIT
            // cannot run before this thread is waiting. The loop also absorbs spurious wakeups.
            synchronized (this) {
                handler.obtainMessage(MSG_INIT, targetWidth, targetHeight, target)
                        .sendToTarget();
                while (surface == null && initException == null && initError == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        wasInterrupted = true;
                    }
                }
            }
            // An interrupt does not abort the wait for setup, but the interrupt flag is restored
            // so the caller can still see it.
            if (wasInterrupted) {
                Thread.currentThread().interrupt();
            }
            // A failed init releases what it built and ends the thread before rethrowing.
            if (initException != null) {
                release();
                throw initException;
            } else if (initError != null) {
                release();
                throw initError;
            }
            return surface;
        }

        @WorkerThread
        public void setSurface(Surface target, int targetWidth, int targetHeight) {
            handler.obtainMessage(MSG_UPDATE_SURFACE, targetWidth, targetHeight, target)
                    .sendToTarget();
        }

        @WorkerThread
        public void release() {
            handler.sendEmptyMessage(MSG_RELEASE);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            handler.sendEmptyMessage(MSG_RENDER);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    try {
                        initInternal((Surface) msg.obj, msg.arg1, msg.arg2);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, -1, "Failed to initialize dummy surface", e);
                        initException = e;
                    } catch (Error e) {
                        Logger.e(TAG, -1, "Failed to initialize dummy surface", e);
                        initError = e;
                    } finally {
                        synchronized (this) {
                            notify();
                        }
                    }
                    break;
                case MSG_UPDATE_SURFACE:
                    updateSurface((Surface) msg.obj, msg.arg1, msg.arg2);
                    break;
                case MSG_RENDER:
                    // updateTexImage latches the newest frame into the texture before drawing, and
                    // it needs the GL context owning that texture to be current on this thread.
                    surfaceTexture.updateTexImage();
                    render();
                    break;

                case MSG_RELEASE:
                    try {
                        releaseInternal();
                    } catch (Throwable e) {
                        Log.e(TAG, "Failed to release dummy surface", e);
                    } finally {
                        // quit runs even when teardown throws, so the looper stops and the thread
                        // ends in either case.
                        quit();
                    }
                    break;

                default:
                    break;
            }
            return true;
        }

        /**
         * To call this method, make sure eglEnv has a prepared EGL environment.
         */
        private void render() {
            // With no output surface the frame already latched by updateTexImage is simply not
            // drawn, and nothing is swapped.
            if (!eglEnv.hasOutputSurface()) {
                return;
            }
            surfaceTexture.getTransformMatrix(mtx);

            if (renderer != null) {
                renderer.initIfNeed();
                GLES20.glViewport(0, 0, eglEnv.getSurfaceWidth(), eglEnv.getSurfaceHeight());
                renderer.render(eglEnv.getSurfaceTextureId(), mtx);
            }

            eglEnv.swapBuffers();

        }


        private void releaseInternal() {
            if (renderer != null) {
                renderer.destroy();
                renderer = null;
            }
            eglEnv.release();
        }

        private void initInternal(Surface target, int targetWidth, int targetHeight) {
            eglEnv.init(target, targetWidth, targetHeight);
            surfaceTexture = eglEnv.getSurfaceTexture();

            surfaceTexture.setOnFrameAvailableListener(this);
            // Assigning surface is what ends the wait loop in init, and it is done last, after the
            // frame listener is attached.
            surface = new OppoMediatorSurface(this, surfaceTexture);
        }

        private void updateSurface(Surface target, int targetWidth, int targetHeight) {
            try {
                eglEnv.setSurface(target, targetWidth, targetHeight);
            } catch (Exception e) {
                // The error is kept rather than thrown because this runs on the handler thread,
                // where an uncaught exception would stop the thread instead of reaching the
                // caller.
                if (surface != null) {
                    surface.mError = e;
                }
            }
        }
    }

}
