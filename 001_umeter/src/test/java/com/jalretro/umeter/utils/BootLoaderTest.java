package com.jalretro.umeter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * "Start with the system" on Linux: BootLoader writes ~/.config/autostart/umeter.desktop with the
 * running program's own command line (creating the folder on a fresh home) and removes it again.
 */
class BootLoaderTest {

    @Test
    void autostartEntryIsWrittenWithTheStartCommandAndRemoved() throws Exception {
        assumeTrue(OSUtils.currentOs == OSUtils.OSType.LINUX);
        Path config = Paths.get(System.getProperty("user.home"), ".config");
        if (Files.exists(config)) {
            try (Stream<Path> all = Files.walk(config)) {
                all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Path entry = config.resolve("autostart").resolve("umeter.desktop");

        assertTrue(BootLoader.handle(true));
        String text = Files.readString(entry);
        assertTrue(text.startsWith("[Desktop Entry]"));
        assertTrue(text.contains("\nExec=" + ProcessHandle.current().info().commandLine().get() + "\n"), text);
        assertFalse(text.contains("%@"));
        assertTrue(BootLoader.isStartupActivated());

        assertTrue(BootLoader.handle(false));
        assertFalse(Files.exists(entry));
        assertEquals(false, BootLoader.isStartupActivated());
    }
}
