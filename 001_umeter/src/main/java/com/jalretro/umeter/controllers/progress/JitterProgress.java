/*
 * Gives the jitter measure one shared ring style, created when the class loads, with its fixed
 * colour.
 */
package com.jalretro.umeter.controllers.progress;

public final class JitterProgress extends RingProgress {

    private static final JitterProgress SINGLETON = new JitterProgress();

    private JitterProgress() {
        super("#3AA6A0");
    }

    public static JitterProgress getSingleton() {
        return SINGLETON;
    }
}
