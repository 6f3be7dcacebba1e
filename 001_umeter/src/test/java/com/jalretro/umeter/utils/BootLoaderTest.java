/*
 * Runs only on Linux and works in the real home folder of the user running the tests. The first
 * test deletes ~/.config entirely, so BootLoader must create the folders itself. It then checks
 * the entry's header and Exec line, that no %@ text is left, and that removing the entry turns the
 * startup flag off. The second test packs the compiled classes into a jar and runs BootLoader
 * loaded from that jar, checking that the entry is still written when classes and resources come
 * from a jar.
 */
package com.jalretro.umeter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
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
            // Reverse order deletes children before their folders, because File.delete does not
            // remove a folder that still has content.
            try (Stream<Path> all = Files.walk(config)) {
                all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Path entry = config.resolve("autostart").resolve("umeter.desktop");

        assertTrue(BootLoader.handle(true));
        String text = Files.readString(entry);
        assertTrue(text.startsWith("[Desktop Entry]"));
        // The Exec line must hold this JVM's full command line as ProcessHandle reports it, as a
        // line of its own.
        assertTrue(text.contains("\nExec=" + ProcessHandle.current().info().commandLine().get() + "\n"), text);
        assertFalse(text.contains("%@"));
        assertTrue(BootLoader.isStartupActivated());

        assertTrue(BootLoader.handle(false));
        assertFalse(Files.exists(entry));
        assertEquals(false, BootLoader.isStartupActivated());
    }

    /** The program as packaged: the program's classes and resources come from a jar. */
    @Test
    void autostartEntryIsWrittenWhenTheProgramRunsFromItsJar() throws Exception {
        assumeTrue(OSUtils.currentOs == OSUtils.OSType.LINUX);
        // BootLoader's code source is the compiled classes folder when tests run from it, and the
        // jar is written beside that folder.
        Path classes = Paths.get(BootLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path jar = classes.resolveSibling("umeter-packaged.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            // Jar entry names are relative paths with / separators, whatever the platform's
            // separator is.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, out);
            }
        }
        Path entry = Paths.get(System.getProperty("user.home"), ".config", "autostart", "umeter.desktop");
        Files.deleteIfExists(entry);
        // Child-first for com.jalretro classes, which are defined from the jar even though the
        // parent could load them; resources are looked up in the jar first, and everything else is
        // delegated to the parent.
        try (URLClassLoader packaged = new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // The per-name lock and the findLoadedClass check keep this loader from defining
                // the same class twice.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : name.startsWith("com.jalretro.") ? findClass(name) : super.loadClass(name, resolve);
                }
            }

            @Override
            public URL getResource(String name) {
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        }) {
            // The jar-loaded BootLoader is a different class from the one imported here, so it is
            // called by reflection, and handle(true) must return true.
            assertEquals(true, packaged.loadClass(BootLoader.class.getName()).getMethod("handle", boolean.class).invoke(null, true));
        }
        assertTrue(Files.readString(entry).startsWith("[Desktop Entry]"));
        // The folder-loaded BootLoader removes the entry written by the jar-loaded one, so no
        // entry is left behind.
        assertTrue(BootLoader.handle(false));
    }
}
