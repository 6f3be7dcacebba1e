/*
 * Gives the packet loss measure one shared ring style, created when the class loads, with its
 * fixed colour.
 */
package com.jalretro.umeter.controllers.progress;

public final class PacketLossProgress extends RingProgress {

    private static final PacketLossProgress SINGLETON = new PacketLossProgress();

    private PacketLossProgress() {
        super("#C64343");
    }

    public static PacketLossProgress getSingleton() {
        return SINGLETON;
    }
}
