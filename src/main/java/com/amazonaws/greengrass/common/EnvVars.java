package com.amazonaws.greengrass.common;

/**
 * Settings read from the environment variables of the same names.
 */
public final class EnvVars {
    /**
     * Port of the core daemon on the localhost.
     */
    public static final String GG_DAEMON_PORT = System.getenv("GG_DAEMON_PORT");

    /**
     * Authorization token of this process, sent with each request.
     */
    public static final String AUTH_TOKEN = System.getenv("AUTH_TOKEN");

    /**
     * Holds constants only. Each is read once when the class loads and is null when unset.
     */
    private EnvVars() {
    }
}
