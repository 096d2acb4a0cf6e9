package org.bukkit.plugin;

import java.io.File;

/**
 * Stand-in for Bukkit's plugin.
 */
public interface Plugin {

    File getDataFolder();
}
