package com.jalretro.umeter.interfaces;

/**
 * A screen controller that opens one of the DialogController's dialogs by name.
 */
public interface DialogControlled {

    void loadDialog(String dialog);
}
