package org.bukkit.configuration;

/**
 * Stand-in for Bukkit's error for a config file that can't be parsed.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
