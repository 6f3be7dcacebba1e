package com.jalretro.umeter.controllers.progress;

import javafx.scene.paint.Color;

/**
 * What a measure's ring looks like: each measure (download, upload, ...) has one singleton.
 */
public abstract class RingProgress {

    private final Color color;

    protected RingProgress(String color) {
        this.color = Color.web(color);
    }

    public Color getColor() {
        return color;
    }
}
