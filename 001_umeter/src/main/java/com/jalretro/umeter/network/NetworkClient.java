/*
 * Declares a network client lifecycle with a start and a stop call.
 */
package com.jalretro.umeter.network;

public interface NetworkClient {
    void start();
    void stop();
}
