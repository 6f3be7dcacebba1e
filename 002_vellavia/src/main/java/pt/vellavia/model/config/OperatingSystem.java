/*
 * Platforms that Configuration tracks a version number for, stored by name.
 */
package pt.vellavia.model.config;

public enum OperatingSystem {

    WINDOWS64, WINDOWS32, WINDOWS, LINUX, MACOS, MAC, ANDROID, IOS

}
