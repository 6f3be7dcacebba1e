package com.jalretro.umeter.utils;

import com.google.common.base.Strings;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements some actions that are performed at the system's startup
 * such as starting the uMeter application in background. Does not implement
 * Singleton pattern because none of the methods hold data in memory.
 *
 */
public final class BootLoader {

    /**
     * Logger.
     */
    private final static Logger logger = LoggerFactory.getLogger(BootLoader.class);

    /**
     * OSX plist format. Used the write the plist file with the proper settings.
     */
    private final static String PLIST_FMT = 
            "<?xml version=\"1.0\" ?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com"
            + "/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\">\n"
            + " <dict>\n"
            + "  <key>Label</key><string>AppNetMede</string>\n"
            + "  <key>Program</key><string>%s</string>\n"
            + "  <key>RunAtLoad</key><true />\n"
            + " </dict>\n"
            + "</plist>\n";

    /**
     * Loads or Unloads application in the bootstrap. Has different behaviours
     * depending on the Operating System.
     *
     * @param load flag that controls if we should start the app in the boot
     * system or not
     * @return boolean
     */
    public static boolean handle(boolean load) {
        if (load){
            return load();
        }
        else{
            return unload();
        }
    }

    /**
     * Checks if startup already configured. This will check if the application
     * is already added to the applications that start in the system bootstrap.
     *
     * @return boolean
     */
    public static boolean isStartupActivated(){
        switch (OSUtils.currentOs) {
            case MAC:
                return checkStartUpMac();

            case WINDOWS:
                return checkStartupWin();

            case LINUX:
                return checkStartupLinux();

            default:
                logger.error("Unsupported Operating System");
                return false;
        }
        
    }

    /**
     * Loads the application in the system bootstrap. Has different behaviours
     * depending on the Operating System.
     *
     * @return boolean
     */
    private static boolean load() {
        switch (OSUtils.currentOs) {
            case MAC:
                return loadMac();

            case WINDOWS:
                return loadWin();

            case LINUX:
                return loadLinux();

            default:
                logger.error("Unsupported Operating System");
                return false;
        }
    }

    /**
     * Unloads the application in the system bootstrap. Has different behaviours
     * depending on the Operating System.
     *
     * @return boolean
     */
    private static boolean unload() {
        switch (OSUtils.currentOs) {
            case MAC:
                return unloadMac();
                
            case WINDOWS:
                return unloadWin();

            case LINUX:
                return unloadLinux();

            default:
                logger.error("Unsupported Operating System");
                return false;
        }
    }

    /**
     * This method loads uMeter to the system boot in MAC OSX.
     *
     * @return boolean
     */
    private static boolean loadMac() {
        String userHome = System.getProperty("user.home");
        Path launchPath = Paths.get(userHome, "Library", "LaunchAgents", "pt.anacom.vellavia.plist");

        File userFile = new File(userHome, "Library");
        File launchDir = new File(userFile, "LaunchAgents");
        if (!launchDir.exists()){
            launchDir.mkdirs();
        }

        if (launchPath.toFile().exists()){
            return true;
        }
        else{
            try(Writer writer = Files.newBufferedWriter(launchPath)) {
                URI uri = BootLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI();
                File file = new File(uri);
                file = file.getParentFile();
                file = file.getParentFile();
                file = new File(file, "MacOS");

                File[] listOfFiles = file.listFiles();
                if (listOfFiles == null) {
                    throw new IOException("Cannot list " + file);
                }
                for (int i = 0; i < listOfFiles.length; i++) {
                    if(listOfFiles[i].getName().equalsIgnoreCase("AppNetMede")){
                        file = listOfFiles[i];
                    }
                }
                String plistContents = String.format(PLIST_FMT, file.getAbsolutePath());
                writer.write(plistContents);
                return true;
            } catch (URISyntaxException | IOException ex) {
                logger.error(ex.getMessage(), ex);
                // The plist did not exist before this branch, so a partly written one is removed.
                launchPath.toFile().delete();
                return false;
            }
        }
    }

    /**
     * This method unloads uMeter from the system boot in MAC OSX.
     *
     * @return boolean
     */
    private static boolean unloadMac() {
        String userHome = System.getProperty("user.home");
        Path launchPath = Paths.get(userHome, "Library", "LaunchAgents", "pt.anacom.vellavia.plist");
        try {
            Files.delete(launchPath);
            return true;
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
            return true;
        }
    }

    /**
     * This method loads uMeter to the system boot in Windows OS.
     *
     * @return boolean
     */
    private static boolean loadWin() {
        Path startupFolder = getWindowsStartupFolder();
        logger.info(startupFolder.toString());
        if (!startupFolder.toFile().exists() || !startupFolder.toFile().isDirectory()) {
            return false;
        }

        URI uri;
        try {
            uri = BootLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI();
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex);
        }

        Path jarFolderPath = Paths.get(uri);
        jarFolderPath = jarFolderPath.normalize().getParent();
        Path originalShortcutPath = jarFolderPath.resolve("App Net.mede.lnk");
        File originalShortcut = originalShortcutPath.toFile();

        logger.info("Copying '{}' to startup path", originalShortcut.getAbsolutePath());

        File outputFile = new File(startupFolder.toFile(), "App Net.mede.lnk");
        if (originalShortcut.exists() && 
                originalShortcut.isFile() && 
                originalShortcut.canRead() &&
                startupFolder.toFile().canWrite()) {
            try {
                if (!outputFile.exists()) {
                    Files.copy(originalShortcut.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return true;
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * This method unloads uMeter from the system boot in Windows OS.
     *
     * @return boolean
     */
    private static boolean unloadWin() {
        File startupFolder = getWindowsStartupFolder().toFile();
        if (startupFolder.exists() && startupFolder.isDirectory()) {
            logger.debug("startupFolder '{}' exists and is directory", startupFolder.getAbsolutePath());
            
            File shortcutFile = new File(startupFolder,"App Net.mede.lnk");
            if (shortcutFile.exists() && shortcutFile.isFile() && shortcutFile.canWrite()) {
                if (shortcutFile.delete()) {
                    logger.debug("shortcutFile was deleted successfully!");
                    return true;
                }
                else {
                    logger.debug("shortcutFile could not be deleted!");
                }
            }
        }
        return false;
    }

    /**
     * This method loads uMeter to the system boot in Linux.
     *
     * @return boolean
     */
    private static boolean loadLinux() {
        String userHome = System.getProperty("user.home");
        Path launchPath = Paths.get(userHome, ".config", "autostart", "umeter.desktop");
        try (InputStream original = BootLoader.class.getResourceAsStream("/utils/unix-auto-start")) {
            String contents = new String(original.readAllBytes(), StandardCharsets.UTF_8);
            // The running program's own command line, whole (its arguments are separated by NUL bytes).
            String command = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline")), StandardCharsets.UTF_8);
            contents = contents.replaceAll("%@", Matcher.quoteReplacement(command.trim().replace('\0', ' ')));

            Files.createDirectories(launchPath.getParent());
            Files.write(launchPath, contents.getBytes(), StandardOpenOption.CREATE_NEW, StandardOpenOption.TRUNCATE_EXISTING);
            return true;
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * This method unloads uMeter from the system boot Linux.
     *
     * @return boolean
     */
    private static boolean unloadLinux() {
        String userHome = System.getProperty("user.home");
        Path launchPath = Paths.get(userHome, ".config", "autostart", "umeter.desktop");
        try {
            Files.delete(launchPath);
            return true;
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
            return true;
        }
    }

    /**
     * This method checks if uMeter is booting in MAC OSX.
     *
     * @return boolean
     */
    private static boolean checkStartUpMac() {
        String userHome = System.getProperty("user.home");
        File file = Paths.get(userHome, "Library", "LaunchAgents", "pt.anacom.vellavia.plist").toFile();
        return file.exists() && file.isFile();
    }

    /**
     * This method checks if uMeter is booting in Windows OS.
     *
     * @return boolean
     */
    private static boolean checkStartupWin() {
        File startupFolder = getWindowsStartupFolder().toFile();

        if (startupFolder.exists() && startupFolder.isDirectory()) {
            File shortcutFile = new File(startupFolder.getAbsolutePath().concat(File.separator+"App Net.mede.lnk"));
            return shortcutFile.exists() && shortcutFile.isFile();
        }
        else{
            return false;
        }
    }

    /**
     * This method checks if uMeter is booting in Linux.
     *
     * @return boolean
     */
    private static boolean checkStartupLinux() {
        String userHome = System.getProperty("user.home");
        File startUpScript = Paths.get(userHome, ".config", "autostart", "umeter.desktop").toFile();
        return startUpScript.exists() && startUpScript.isFile();
    }

    /**
     * Gets the Windows startup folder from the registry, falling back to the
     * default location under the user's home when it cannot be read.
     *
     * @return Path to the windows startup folder
     */
    private static Path getWindowsStartupFolder(){
        String userHome = System.getProperty("user.home");
        Path startupFolder = Paths.get(userHome, "AppData", "Roaming", "Microsoft", "Windows", "Start Menu", "Programs", "Startup");
        
        String KeyName = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\User Shell Folders";
        String startupPath=null;
        try{
            startupPath = Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER, KeyName, "Startup");
            startupPath = startupPath.replaceFirst("%USERPROFILE%", Matcher.quoteReplacement(userHome));
        } catch(Exception ex){
            logger.error("Could not read registry key ", ex);
        } finally {
            if (!Strings.isNullOrEmpty(startupPath) && !startupPath.contains("%")){
                startupFolder = Paths.get(startupPath);
            }
        }
        return startupFolder;
    }
}
