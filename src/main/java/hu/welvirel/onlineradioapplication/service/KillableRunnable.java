/*
 * Runnable whose doWork runs only if kill was not called before run starts; kill does not
 * interrupt work that is already running.
 */
package hu.welvirel.onlineradioapplication.service;

import androidx.annotation.CallSuper;

public abstract class KillableRunnable implements Runnable {
    private boolean isKilled = false;
    @CallSuper
    @Override
    public final void run() {
        if (!isKilled) {
            doWork();
        }
    }
    public abstract void doWork();
    public final void kill() {
        isKilled = true;
    }
}
