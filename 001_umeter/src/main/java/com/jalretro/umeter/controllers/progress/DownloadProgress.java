/*
 * Gives the download measure one shared ring style, created when the class loads, with its fixed
 * colour.
 */
package com.jalretro.umeter.controllers.progress;

public final class DownloadProgress extends RingProgress {

    private static final DownloadProgress SINGLETON = new DownloadProgress();

    private DownloadProgress() {
        super("#829448");
    }

    public static DownloadProgress getSingleton() {
        return SINGLETON;
    }
}
