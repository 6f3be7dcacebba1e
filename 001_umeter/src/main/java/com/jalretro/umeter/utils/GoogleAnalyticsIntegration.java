/*
 * Reports one analytics event by building a collect URL and issuing a single GET request. The URL
 * carries a fixed tracking id, the terminal id from the Settings singleton, and the caller's
 * category, action and label. Every exception is swallowed, so a failed report never reaches the
 * caller.
 */
package com.jalretro.umeter.utils;

import com.jalretro.umeter.model.Settings;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @description Wraps the google analytics API used by the application
 *
 */
public final class GoogleAnalyticsIntegration {

    public static void sendEvent(String category, String action, String label){
        try {

            String UA = "UA-00000000-0";
            String cid = Settings.getSingleton().getTerminalID();

            String logevent = "http://www.google-analytics.com/collect?v=1&t=event&tid="+UA;
            logevent += "&cid="+cid;
            logevent += "&ec="+category;
            logevent += "&ea="+action;
            logevent += "&el="+label;
            logevent += "&aip=1";

            URL url = new URL(logevent);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-agent", "desktop (macOS)");
            urlConnection.connect();
            // Reading the response code makes the request complete before the connection is
            // dropped.
            urlConnection.getResponseCode();
            urlConnection.disconnect();
        }
        catch (Exception ignored){

        }

    }
}
