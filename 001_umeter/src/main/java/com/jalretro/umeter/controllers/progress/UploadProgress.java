/*
 * Gives the upload measure one shared ring style, created when the class loads, with its fixed
 * colour.
 */
package com.jalretro.umeter.controllers.progress;

public final class UploadProgress extends RingProgress {

    private static final UploadProgress SINGLETON = new UploadProgress();

    private UploadProgress() {
        super("#4A90C2");
    }

    public static UploadProgress getSingleton() {
        return SINGLETON;
    }
}
