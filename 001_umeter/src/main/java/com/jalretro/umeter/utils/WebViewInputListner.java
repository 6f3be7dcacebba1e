/*
 * Sends clicks on a loaded page's submit and button inputs to the caller's WebViewInputCallback.
 * It listens to a WebEngine's load state and acts only when a load has succeeded and a document
 * exists. It then scans that document's inputs once.
 */
package com.jalretro.umeter.utils;

import com.jalretro.umeter.interfaces.WebViewInputCallback;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

/**
 * Load-state listener of a WebView: once a page has loaded, a click on the page's accept input
 * (an input of type submit or button) reaches the callback's handleEvent.
 */
public class WebViewInputListner implements ChangeListener<Worker.State> {

    private final WebEngine engine;
    private final WebViewInputCallback callback;

    public WebViewInputListner(WebEngine engine, WebViewInputCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
        // Scheduled, running and failed states have no finished document to scan, so nothing is
        // attached.
        if (newValue != Worker.State.SUCCEEDED) {
            return;
        }
        Document document = engine.getDocument();
        if (document == null) {
            return;
        }
        NodeList inputs = document.getElementsByTagName("input");
        for (int i = 0; i < inputs.getLength(); i++) {
            String type = ((Element) inputs.item(i)).getAttribute("type");
            // The type test ignores letter case, so "Submit" counts as well. An input without a
            // type attribute matches neither word and gets no listener.
            if ("submit".equalsIgnoreCase(type) || "button".equalsIgnoreCase(type)) {
                ((EventTarget) inputs.item(i)).addEventListener("click", callback::handleEvent, false);
            }
        }
    }
}
