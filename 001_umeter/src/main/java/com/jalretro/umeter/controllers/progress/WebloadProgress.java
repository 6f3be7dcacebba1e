/*
 * Gives the web load measure one shared ring style, created when the class loads, with its fixed
 * colour.
 */
package com.jalretro.umeter.controllers.progress;

public final class WebloadProgress extends RingProgress {

    private static final WebloadProgress SINGLETON = new WebloadProgress();

    private WebloadProgress() {
        super("#E5A639");
    }

    public static WebloadProgress getSingleton() {
        return SINGLETON;
    }
}
