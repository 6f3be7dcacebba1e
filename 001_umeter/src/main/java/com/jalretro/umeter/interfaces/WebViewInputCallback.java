package com.jalretro.umeter.interfaces;

import org.w3c.dom.events.Event;

/**
 * Receives the click on a web page's input.
 */
public interface WebViewInputCallback {

    void handleEvent(Event evt);
}
