package com.jalretro.umeter.interfaces;

/**
 * Answers of a dialog: the positive and the negative button.
 */
public interface CallbackActions {

    void positiveAction();

    void negativeAction();
}
