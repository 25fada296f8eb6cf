/*
 * Runs each submitted Runnable on the main thread by posting it to a Handler bound to the main
 * Looper. getInstance returns one shared static instance.
 */
package com.gallarel.camerapreview.fr;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

class MxMainThreadExecutor implements Executor {

    private Handler handler = new Handler(Looper.getMainLooper());
    private static MxMainThreadExecutor mainThreadExecutor = new MxMainThreadExecutor();

    public static MxMainThreadExecutor getInstance() {
        return mainThreadExecutor;
    }

    @Override
    public void execute(Runnable runnable) {
        // Posting queues the task rather than running it inline, even when the caller is already
        // on the main thread.
        handler.post(runnable);
    }
}
