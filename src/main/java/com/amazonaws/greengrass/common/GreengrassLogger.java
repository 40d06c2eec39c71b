package com.amazonaws.greengrass.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runtime logger, written through java.util.logging.
 */
public class GreengrassLogger {
    private final Logger logger = Logger.getLogger(GreengrassLogger.class.getName());

    /**
     * Log a debug message, at level FINE.
     *
     * @param message the message.
     */
    public void debug(String message) {
        // FINE is below the default INFO level, so these messages stay hidden unless logging is
        // set lower.
        logger.log(Level.FINE, message);
    }
}
