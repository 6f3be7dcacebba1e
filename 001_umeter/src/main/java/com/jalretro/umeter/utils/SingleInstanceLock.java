package com.jalretro.umeter.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * @description An application should only be run once,
 * that is why we use a lock file. The lock file is created in the temp directory with the process id of
 * the instance that created it, and the running instance holds a file lock on it. If another instance
 * already holds the lock, the lock cannot be acquired.
 */
public final class SingleInstanceLock {
    private static final String LOCK_FILEPATH = ConfigUtils.getTempPath().toString() + File.separator
            + "umeter.lock";
    private static final File lock = new File(LOCK_FILEPATH);
    private static boolean locked = false;
    private static FileLock fileLock; // held while running: an unreferenced channel is closed by the GC, releasing the lock

    private SingleInstanceLock(){}

    /**
     * @description Locks the Lock File
     * @return Whether a lock was acquired or not
     * @throws IOException
     */
    public static boolean lock() throws IOException{
        if(locked) return true;

        ConfigUtils.getTempPath().toFile().mkdirs();
        if (!lock.exists()) {
            Files.write( lock.toPath(), getProcessId("0").getBytes(),
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.TRUNCATE_EXISTING);
        }

        if (lock.exists()) {
            RandomAccessFile file = new RandomAccessFile(lock, "rw");
            FileChannel channel = file.getChannel();
            fileLock = channel.tryLock();
            if (fileLock == null) {
                file.close();
                return false;
            }
        }

        lock.deleteOnExit();
        locked = true;
        return true;
    }

    private static String getProcessId(final String fallback) {
        final String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        final int index = jvmName.indexOf('@');

        if (index < 1) {
            return fallback;
        }

        try {
            return Long.toString(Long.parseLong(jvmName.substring(0, index)));
        } catch (NumberFormatException e) {
            // ignore
        }
        return fallback;
    }
}
