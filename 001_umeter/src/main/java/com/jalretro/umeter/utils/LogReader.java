/*
 * Copies the file log.log from the working directory into the application logger, one log entry
 * per line, between a start marker and an end marker. The whole file is read into memory first. If
 * reading fails, the stack trace is printed and nothing is logged, not even the markers.
 */
package com.jalretro.umeter.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogReader {

    private static final String START_LOG_SEPARATOR = "-----START LOG FILE-----";
    private static final String END_LOG_SEPARATOR = "-----END LOG FILE-----";
    private static final Logger LOG = LoggerFactory.getLogger(LogReader.class);

    private static List<String> readFile(){
        List<String> logs = new ArrayList<>();

        try (BufferedReader reader =  new BufferedReader(new FileReader("log.log"))) {
            String currentLine = reader.readLine();

            while(currentLine != null){
                logs.add(currentLine);
                currentLine = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells read() to skip logging. An empty file instead yields an empty list, so
            // only the two markers are logged.
            return null;
        }

        return logs;
    }

    public static void read(){
        List<String> logs = readFile();
        if(logs == null) return;

        LOG.info(START_LOG_SEPARATOR);
        for(String log : logs)
            LOG.info(log);
        LOG.info(END_LOG_SEPARATOR);
    }
}
