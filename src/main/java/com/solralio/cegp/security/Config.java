/*
 * Loads config.properties from the classpath root once, when the enum is first used, and serves
 * lookups, with null for absent names; a missing or unreadable file aborts initialization.
 */
package com.solralio.cegp.security;

import java.io.InputStream;
import java.util.Properties;

public enum Config {
    INSTANCE;

    private Properties config = new Properties();

    Config() {
        try {
            try (final InputStream in = Config.class.getResourceAsStream("/config.properties")) {
                config.load(in);
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String get(final String name) {
        return config.getProperty(name);
    }
}
