/*
 * Callback that receives the text of each message read by RemoteIPClientHandler.
 */
package com.jalretro.umeter.network.remoteip;

public interface RemoteIPListener {
    void handleRemoteIPReceived(String remoteIP);
}
