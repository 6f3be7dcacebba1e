/*
 * Logs every uncaught throwable at error level, then passes it to the wrapped handler when one was
 * supplied, so the earlier handling still runs after logging.
 */
package com.jalretro.umeter.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private static final Logger logger = LoggerFactory.getLogger(TopExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler mDefaultUEH;
    public TopExceptionHandler(Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
        mDefaultUEH = defaultUncaughtExceptionHandler;
    }
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        logger.error("Uncaught exception", e);

        if (mDefaultUEH != null) {
            mDefaultUEH.uncaughtException(t, e);
        }
    }
}
