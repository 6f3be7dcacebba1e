/*
 * Handles clicks on DOM anchor elements. The page's own navigation is always cancelled. When the
 * anchor has an href, a confirmation dialog is queued on the JavaFX thread, and only its positive
 * choice opens that address in the system browser.
 */
package com.jalretro.umeter.utils;

import com.jalretro.umeter.interfaces.CallbackActions;

import javafx.application.Platform;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;

public class HyperlinkListner implements EventListener{
    @Override
    public void handleEvent(Event evt) {


        EventTarget target = evt.getCurrentTarget();

        // The cast requires the listener to be registered on anchor elements only; any other
        // current target throws ClassCastException.
        HTMLAnchorElement anchorElement = (HTMLAnchorElement)target;
        String href = anchorElement.getHref();


        if(href!=null)
        {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.displayDialog(String.format("Irá ser redirecionado para a página %s. Deseja continuar?",href), "OK", "Não obrigado", true, new HyperlinkCallback(href));
                }
            });

        }

        // Runs whether or not an href was found, so the embedded page never follows the link
        // itself.
        evt.preventDefault();


    }

    class HyperlinkCallback implements CallbackActions
    {
        String href;

        public HyperlinkCallback(String href){
            this.href = href;
        }

        @Override
        public void positiveAction() {
            OSUtils.openUrlOnDefaultBrowser(href);
        }

        @Override
        public void negativeAction() {

        }
    }

}
