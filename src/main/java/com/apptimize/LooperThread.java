/*
 * Thread that prepares and runs an Android Looper. getLooper blocks on a one-shot latch until run
 * has created the looper, then returns it; it returns null if the waiting thread is interrupted.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {
    private Looper looper;
    private CountDownLatch latch = new CountDownLatch(1);
    final DefaultUploadQueue queue;

    LooperThread(DefaultUploadQueue defaultUploadQueue) {
        this.queue = defaultUploadQueue;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.looper = Looper.myLooper();
        // The latch is released only after looper is assigned, so waiters never read null. It must
        // come before loop(), which does not return while the looper runs.
        this.latch.countDown();
        Looper.loop();
    }

    public Looper getLooper() {
        try {
            this.latch.await();
        } catch (InterruptedException e) {
            return null;
        }
        return this.looper;
    }
}
