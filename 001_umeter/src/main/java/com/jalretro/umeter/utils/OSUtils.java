package com.jalretro.umeter.utils;

import java.awt.Desktop;
import java.net.URI;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.model.connection.DeviceType;

/**
 * The operating system the program runs on, read once from the system properties.
 */
public final class OSUtils {
    private static final Logger LOG = LoggerFactory.getLogger(OSUtils.class);

    public enum OSType {
        WINDOWS, MAC, LINUX, OTHER
    }

    public static final OSType currentOs;
    public static final String osVersion = System.getProperty("os.version");
    public static final String osArchitecture = System.getProperty("os.arch");
    /**
     * The server knows only Windows and macOS desktops, so Linux (and anything else) is sent as
     * Windows, as SettingsManager does for the version check.
     */
    public static final DeviceType currentOsAsDeviceType;

    static {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) {
            currentOs = OSType.WINDOWS;
        } else if (name.contains("mac")) {
            currentOs = OSType.MAC;
        } else if (name.contains("nux") || name.contains("nix")) {
            currentOs = OSType.LINUX;
        } else {
            currentOs = OSType.OTHER;
        }
        currentOsAsDeviceType = currentOs == OSType.MAC ? DeviceType.MAC_OS : DeviceType.WINDOWS;
    }

    private OSUtils() {
    }

    /**
     * Opens the url in the user's browser: on Linux through the desktop's xdg-open, elsewhere
     * through java.awt.Desktop. Failures are only logged.
     */
    public static void openUrlOnDefaultBrowser(String url) {
        try {
            if (currentOs == OSType.LINUX) {
                new ProcessBuilder("xdg-open", url).inheritIO().start();
            } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                LOG.error("No browser available to open {}", url);
            }
        } catch (Exception e) {
            LOG.error("Could not open " + url, e);
        }
    }
}
