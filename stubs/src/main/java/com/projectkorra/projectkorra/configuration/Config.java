package com.projectkorra.projectkorra.configuration;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in for one of ProjectKorra's config files; reload rereads it into the same object.
 */
public class Config {

    private final File file;
    private final FileConfiguration config = new YamlConfiguration();

    public Config(File file) {
        this.file = file;
        reload();
    }

    public FileConfiguration get() {
        return config;
    }

    public void reload() {
        if (file.exists()) {
            try {
                config.load(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
