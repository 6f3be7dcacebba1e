package com.jalretro.umeter.controllers.progress.layout;

import com.jalretro.umeter.controllers.progress.RingProgress;

import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Circle;
import javafx.scene.shape.StrokeLineCap;

/**
 * A ring in the measure's colour, filled clockwise from the top to a percentage. Fixed size, so
 * the ring keeps its place in a StackPane whatever the arc's length.
 */
public class RingProgressIndicator extends Pane {

    private static final double RADIUS = 40;
    private static final double STROKE = 6;
    private static final double CENTER = RADIUS + STROKE;

    private final Arc arc = new Arc(CENTER, CENTER, RADIUS, RADIUS, 90, 0);

    public RingProgressIndicator(RingProgress ring) {
        this(ring, 0);
    }

    public RingProgressIndicator(RingProgress ring, int progress) {
        Circle track = new Circle(CENTER, CENTER, RADIUS, Color.TRANSPARENT);
        track.setStroke(Color.web("#E9E9E9"));
        track.setStrokeWidth(STROKE);
        arc.setFill(Color.TRANSPARENT);
        arc.setStroke(ring.getColor());
        arc.setStrokeWidth(STROKE);
        arc.setStrokeLineCap(StrokeLineCap.BUTT);
        getChildren().addAll(track, arc);
        setPrefSize(2 * CENTER, 2 * CENTER);
        setMaxSize(2 * CENTER, 2 * CENTER);
        setProgress(progress);
    }

    /**
     * @param progress percentage, kept within 0..100
     */
    public void setProgress(int progress) {
        int p = Math.max(0, Math.min(100, progress));
        arc.setLength(-360.0 * p / 100);
        arc.setVisible(p > 0);
    }
}
