package com.jalretro.umeter.utils;

/**
 * This class handle the arguments passed at the beginning of the execution of
 * the application uMeter.
 *
 */
public class ArgumentHandler {
    /**
     * The size of the TCP buffer.
     */
    public static String tcpBufferSize = null;
    
    /**
     * The number of download threads.
     */
    public static String numberOfDownloadThreads = null;
    
    /**
     * The number of upload threads.
     */
    public static String numberOfUploadThreads = null;
}
