/*
 * Checks how the program's start treats the encrypted settings file. Most tests prepare the file
 * first: they delete it, fill it with garbage or seed it with valid JSON. Each then starts Main
 * through FxTest, hides the window and reads back what was saved. The tests share the real config
 * path and one JavaFX platform. The tests scheduler is stopped once, after all of them.
 */
package com.jalretro.umeter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.scheduler.TestsSchedulerManager;
import com.jalretro.umeter.utils.ConfigUtils;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.FileEncrypte;
import com.jalretro.umeter.utils.SettingsManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The settings rules of the program's start (Main.start reading ~/.umeter/config.umeter).
 */
class StartSettingsTest {

    private static final Path CONFIG = ConfigUtils.getConfigurationPath();

    /**
     * Each call starts a new Main over the same file. It then checks that the file was written and
     * can be decrypted and parsed, and returns what was saved.
     */
    private static Settings start() {
        Stage stage = FxTest.startMain();
        FxTest.runFx(stage::hide);
        assertTrue(Files.exists(CONFIG), "settings file written");
        Settings saved = SettingsManager.readSettings(CONFIG);
        assertNotNull(saved, "settings file readable");
        return saved;
    }

    /**
     * Encrypts with the same secret the program reads with, so start accepts the seeded JSON as
     * valid settings.
     */
    private static void writeSettingsJson(String json) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        new FileEncrypte(Constants.PASSWORD_SECRET).encrypt(json.getBytes(StandardCharsets.UTF_8), CONFIG);
    }

    @AfterAll
    static void stopScheduler() {
        TestsSchedulerManager.stop();
    }

    @Test
    void firstStartWritesEncryptedDefaultsShowsTourAndKeepsTerminalId() throws Exception {
        Files.deleteIfExists(CONFIG);

        Settings first = start();
        // ISO-8859-1 turns every byte into one char, so a plain JSON file would contain the field
        // name word for word.
        assertFalse(new String(Files.readAllBytes(CONFIG), StandardCharsets.ISO_8859_1).contains("terminalID"), "file is encrypted");
        assertFalse(first.isTourDisplayed());
        assertEquals(Constants.InstallerTandCVersion, first.getLocalTermsAndConditions());
        String terminalId = first.getTerminalID();
        assertFalse(terminalId == null || terminalId.isEmpty());
        assertEquals(Main.TOUR_SCREEN, NavigationController.getSingleton().getCurrentScreen());

        // The second start over the saved file must keep the terminal id, not make a new one.
        assertEquals(terminalId, start().getTerminalID(), "terminal id is generated once");
    }

    /** A second copy tries the lock file as SingleInstanceLock does, after the running copy's garbage collection. */
    @Test
    void aSecondCopyStaysLockedOutAfterAGarbageCollection() throws Exception {
        // Three collections with pauses run before the check, so the lock has to survive the
        // running copy's garbage collection.
        start();
        for (int i = 0; i < 3; i++) {
            System.gc();
            Thread.sleep(200);
        }
        // The java launcher runs this source file directly. It exits with 1 when tryLock returns
        // null, meaning another process still holds the lock.
        Path second = Files.writeString(Paths.get("target/SecondCopy.java"), "public class SecondCopy { public static void main(String[] a) throws Exception {"
                + " try (var c = java.nio.channels.FileChannel.open(java.nio.file.Path.of(a[0]), java.nio.file.StandardOpenOption.WRITE)) {"
                + " System.exit(c.tryLock() == null ? 1 : 0); } } }");
        Process copy = new ProcessBuilder(ProcessHandle.current().info().command().get(), second.toString(),
                ConfigUtils.getTempPath().resolve("umeter.lock").toString()).inheritIO().start();
        assertEquals(1, copy.waitFor(), "the lock is still held");
    }

    @Test
    void unreadableFileIsReplacedWithDefaults() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Plain text that is not settings: start must replace it with defaults and show the tour
        // again.
        Files.write(CONFIG, "isto não são definições {".getBytes(StandardCharsets.UTF_8));

        Settings replaced = start();
        assertFalse(replaced.isTourDisplayed());
        assertFalse(replaced.getTerminalID() == null || replaced.getTerminalID().isEmpty());
        assertEquals(Main.TOUR_SCREEN, NavigationController.getSingleton().getCurrentScreen());
    }

    @Test
    void olderTermsVersionIsRaisedAndOtherValuesKept() throws Exception {
        long installer = Long.parseLong(Constants.InstallerTandCVersion);
        // The seeded terms version is one below the installer's, e.g. installer 5 gives 4. It
        // comes with the tour already shown and a fixed terminal id.
        writeSettingsJson("{\"tourDisplayed\":true,\"terminalID\":\"terminal-1\",\"localTermsAndConditions\":\"" + (installer - 1) + "\"}");

        Settings saved = start();
        assertEquals(Constants.InstallerTandCVersion, saved.getLocalTermsAndConditions());
        assertEquals("terminal-1", saved.getTerminalID());
        assertTrue(saved.isTourDisplayed());
        assertNotEquals(Main.TOUR_SCREEN, NavigationController.getSingleton().getCurrentScreen());
    }
}
