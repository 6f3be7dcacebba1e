package com.jalretro.umeter.utils;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

/**
 * Load-state listener of a WebView: once a page has loaded, its links go through
 * HyperlinkListner (asked first, then opened in the browser) instead of inside the view.
 */
public class WebViewHyperLinkListner implements ChangeListener<Worker.State> {

    private final WebEngine engine;

    public WebViewHyperLinkListner(WebEngine engine) {
        this.engine = engine;
    }

    @Override
    public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
        if (newValue != Worker.State.SUCCEEDED) {
            return;
        }
        Document document = engine.getDocument();
        if (document == null) {
            return;
        }
        NodeList links = document.getElementsByTagName("a");
        for (int i = 0; i < links.getLength(); i++) {
            ((EventTarget) links.item(i)).addEventListener("click", new HyperlinkListner(), false);
        }
    }
}
