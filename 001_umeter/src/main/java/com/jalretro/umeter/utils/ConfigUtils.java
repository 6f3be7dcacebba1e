/*
 * Resolves where the application keeps its files: a ".umeter" folder under the APPDATA environment
 * variable, or under the user's home when that variable is unset or empty, with the configuration
 * file inside that folder.
 */
package com.jalretro.umeter.utils;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class ConfigUtils {
	private static String configFileName = "config.umeter";
	
    public static Path getConfigurationPath() {
        String localAppDataFolder = System.getenv("APPDATA");
        // With APPDATA unset and home "/home/u", the result is "/home/u/.umeter/config.umeter".
        if (Strings.isNullOrEmpty(localAppDataFolder)) {
            localAppDataFolder = System.getProperty("user.home");
        }
        return Paths.get(localAppDataFolder, ".umeter", configFileName);
    }
    
    public static Path getTempPath() {
        String localAppDataFolder = System.getenv("APPDATA");
        if (Strings.isNullOrEmpty(localAppDataFolder)) {
            localAppDataFolder = System.getProperty("user.home");
        }
        return Paths.get(localAppDataFolder, ".umeter");
    }

    private ConfigUtils() {
    }

}
