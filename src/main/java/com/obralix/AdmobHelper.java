/*
 * Holds the one executor that stands for the game's GL thread: setGLThread must run first, or
 * runOnGLThread meets a null field.
 */
package com.obralix;

import java.util.concurrent.Executor;

public class AdmobHelper
{
    private static Executor sGLThread;

    // The game hands in its GL thread at start, for example glSurfaceView::queueEvent.
    public static void setGLThread(final Executor glThread)
    {
        sGLThread = glThread;
    }

    public static void runOnGLThread(final Runnable runnable)
    {
        sGLThread.execute(runnable);
    }
}
