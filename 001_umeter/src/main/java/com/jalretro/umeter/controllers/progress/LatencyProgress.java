/*
 * Gives the latency measure one shared ring style, created when the class loads, with its fixed
 * colour.
 */
package com.jalretro.umeter.controllers.progress;

public final class LatencyProgress extends RingProgress {

    private static final LatencyProgress SINGLETON = new LatencyProgress();

    private LatencyProgress() {
        super("#8E6BB8");
    }

    public static LatencyProgress getSingleton() {
        return SINGLETON;
    }
}
