/*
 * One shared wrapper over the java.util.logging logger named com.fr, created when the class loads.
 * info writes at INFO, and both error methods write at SEVERE, one of them also recording the
 * throwable.
 */
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志，写入java.util.logging
 */
public class FRLogger {

    private static final FRLogger LOGGER = new FRLogger();

    private Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
