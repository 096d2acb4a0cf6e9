package com.projectkorra.projectkorra.configuration;

import java.io.File;

/**
 * Stand-in for ProjectKorra's configs: config.yml and language.yml in its data folder.
 */
public class ConfigManager {

    public static Config defaultConfig;
    public static Config languageConfig;

    public ConfigManager(File folder) {
        defaultConfig = new Config(new File(folder, "config.yml"));
        languageConfig = new Config(new File(folder, "language.yml"));
        // Only three language defaults are set here; ProjectKorra sets many more.
        languageConfig.get().addDefault("Commands.Reload.SuccessfullyReloaded", "Configs reloaded!");
        languageConfig.get().addDefault("Commands.Help.Usage", "Usage: ");
        languageConfig.get().addDefault("Commands.NoPermission", "You don't have permission to do that!");
    }
}
