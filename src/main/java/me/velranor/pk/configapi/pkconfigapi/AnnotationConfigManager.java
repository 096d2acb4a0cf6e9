/*
 * Loads the YAML files named by each ConfigAbility annotation, writes the code-set values of
 * annotated static fields into them as defaults, then assigns each file's value back to its field.
 * assignValues must run first: it fills the static DATA_BY_CLASS and config maps and saves every
 * cached file. refreshConfigValues only re-reads those cached files and reassigns the recorded
 * fields. PKConfigApi calls assignValues on a delay at startup and after each bending reload, and
 * the pkc reload command calls refreshConfigValues.
 */
package me.velranor.pk.configapi.pkconfigapi;

import com.projectkorra.projectkorra.Element;
import com.projectkorra.projectkorra.ability.AddonAbility;
import com.projectkorra.projectkorra.ability.CoreAbility;
import com.projectkorra.projectkorra.configuration.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Objects;

import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigAbility;
import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigValue;
import me.velranor.pk.configapi.pkconfigapi.annotations.LanguageValue;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Binds annotated static non-final fields of ConfigAbility-annotated abilities to YAML
 * keys, and writes the values from code into the files as defaults.
 */
public class AnnotationConfigManager {

    /**
     * Used here only for logging.
     */
    private PKConfigApi plugin;

    public AnnotationConfigManager(PKConfigApi plugin) {
        this.plugin = plugin;
    }

    /**
     * These maps are shared across instances. CUSTOM_CONFIGS_BY_NAME is keyed by annotation plugin
     * and path, and CUSTOM_CONFIGS_BY_FILE by resolved file, so abilities naming the same plugin
     * and path share one loaded config.
     */
    public static HashMap<Class<? extends CoreAbility>, AbilityData> DATA_BY_CLASS = new HashMap<>();
    public static HashMap<File, FileConfiguration> CUSTOM_CONFIGS_BY_FILE = new HashMap<>();
    public static HashMap<String, FileConfiguration> CUSTOM_CONFIGS_BY_NAME = new HashMap<>();

    public void assignValues() {
        plugin.getLogger().info("Assigning ConfigValues");
        // Only DATA_BY_CLASS is cleared here; the config maps persist, so a later run reuses the
        // objects loaded by the first run instead of reading the files again.
        DATA_BY_CLASS.clear();
        int fieldCount = 0;
        int classCount = 0;

        for (CoreAbility ability : CoreAbility.getAbilities()) {

            //We get the class
            Class<? extends CoreAbility> clazz = ability.getClass();


            //We check for the ConfigAbility annotation or we skip
            ConfigAbility abilityAnnotation = clazz.getDeclaredAnnotation(ConfigAbility.class);
            if (abilityAnnotation == null) {
                continue;
            }

            // A sub-element is filed under its parent's name, so a sub-element of Fire gets "Fire"
            // in its key path.
            String element = ability.getElement() instanceof Element.SubElement ? ((Element.SubElement) ability.getElement()).getParentElement().getName() : ability.getElement().getName();

            //Prep for holding the ConfigAbility data
            AbilityData data;

            // Addon abilities carry an author segment in their path. Core abilities pass null,
            // which drops that segment.
            if (ability instanceof AddonAbility) {
                data = new AbilityData(abilityAnnotation.value(), ability.getName(), ((AddonAbility) ability).getAuthor(), element, abilityAnnotation);
            } else {
                data = new AbilityData(abilityAnnotation.value(), ability.getName(), null, element, abilityAnnotation);
            }

            //Creating config for CoreAbility
            String configName = abilityAnnotation.plugin() + "/" + abilityAnnotation.configPath();
            FileConfiguration abilityConfig;
            // Reusing the cached config means every ability on the same plugin and path adds its
            // defaults to one object, and one save covers them all.
            if (CUSTOM_CONFIGS_BY_NAME.containsKey(configName)) {
                abilityConfig = CUSTOM_CONFIGS_BY_NAME.get(configName);
            } else {
                abilityConfig = this.getConfig(abilityAnnotation.configPath(), abilityAnnotation.plugin());
                // When no config can be loaded, the whole ability is skipped: it is not counted
                // and gets no DATA_BY_CLASS entry, so refreshConfigValues never touches its
                // fields.
                if (abilityConfig == null) {
                    plugin.getLogger().warning("Config for " + ability.getName() + " couldn't be loaded! Path: " + abilityAnnotation.configPath() + " Plugin: " + abilityAnnotation.plugin());
                    continue;
                }
                // With copyDefaults on, the defaults added below are included when the file is
                // saved, so keys missing from the file get written out.
                abilityConfig.options().copyDefaults(true);
                CUSTOM_CONFIGS_BY_NAME.put(configName, abilityConfig);
                // For config.yml and language.yml the object comes from ProjectKorra, and so does
                // the file key that receives the save.
                CUSTOM_CONFIGS_BY_FILE.put(getFile(abilityAnnotation.configPath(), abilityAnnotation.plugin()), abilityConfig);
            }

            //Creating language
            String languageName = abilityAnnotation.plugin() + "/" + abilityAnnotation.languagePath();
            FileConfiguration languageConfig;
            if (CUSTOM_CONFIGS_BY_NAME.containsKey(languageName)) {
                languageConfig = CUSTOM_CONFIGS_BY_NAME.get(languageName);
            } else {
                languageConfig = this.getConfig(abilityAnnotation.languagePath(), abilityAnnotation.plugin());
                if (languageConfig == null) {
                    plugin.getLogger().warning("Config for " + ability.getName() + " couldn't be loaded! Path: " + abilityAnnotation.languagePath() + " Plugin: " + abilityAnnotation.plugin());
                    continue;
                }
                languageConfig.options().copyDefaults(true);
                CUSTOM_CONFIGS_BY_NAME.put(languageName, languageConfig);
                CUSTOM_CONFIGS_BY_FILE.put(getFile(abilityAnnotation.languagePath(), abilityAnnotation.plugin()), languageConfig);
            }

            // Counts every ability whose two configs loaded, even one with no annotated fields.
            classCount++;

            //We get the fields and check if there is some value for this
            for (Field field : clazz.getDeclaredFields()) {

                //We skip this field if it doesn't fit our criteria

                int modifiers = field.getModifiers();
                // Only static non-final fields qualify, because the value is later set with a
                // null instance.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {

                    //Fetching annotations
                    ConfigValue configAnnotation = field.getAnnotation(ConfigValue.class);
                    LanguageValue languageAnnotation = field.getAnnotation(LanguageValue.class);

                    //Making sure there is some annotation
                    if (configAnnotation != null || languageAnnotation != null) {
                        field.setAccessible(true);

                        //Fetching field value
                        Object value;
                        try {
                            // For a static field the instance is ignored. On a later run this
                            // reads the value that the previous run assigned.
                            value = field.get(ability);
                        } catch (IllegalAccessException e) {
                            plugin.getLogger().warning("Field " + field.getName() + " in " + ability.getName() + " doesn't want to be accessed, skipping! (Try making the field not private)");
                            continue;
                        }

                        // Without a value no default can be written, so the field is not
                        // registered and is never refreshed.
                        if (value == null) {
                            plugin.getLogger().warning("Field " + field.getName() + " in " + ability.getName() + " doesn't have a default value set in code!");
                            continue;
                        }

                        Object configValue;
                        //Setting and adding default value
                        if (configAnnotation != null) {
                            String name = configAnnotation.value();
                            // The key is the path plus the annotation value, e.g.
                            // "ExtraAbilities.Dev.Fire.Blast.Damage". get returns the file's value
                            // if present and otherwise the default just added.
                            abilityConfig.addDefault(data.getPath() + name, value);
                            configValue = abilityConfig.get(data.getPath() + name);
                            // The field is recorded even if the assignment below fails.
                            data.addField(field, configAnnotation);
                        } else {
                            String name = languageAnnotation.value();
                            languageConfig.addDefault(data.getPath() + name, value);
                            configValue = languageConfig.get(data.getPath() + name);
                            // Placeholders are replaced only in the value assigned to the field;
                            // the default written to the file keeps them as written.
                            if (configValue instanceof String) {
                                configValue = data.applyPlaceholders((String) configValue);
                            }
                            data.addField(field, languageAnnotation);
                        }


                        //Setting value
                        try {
                            // A type mismatch throws IllegalArgumentException. For example, 2.5 in
                            // the file loads as a Double, which an int field cannot hold.
                            field.set(null, configValue); //Null because static field
                            fieldCount++;
                        } catch (IllegalAccessException e) {
                            plugin.getLogger().warning("Field " + field.getName() + " in " + ability.getName() + " doesn't want to be accessed, skipping! (Try making the field not private)");
                        } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("Field " + field.getName() + " in " + ability.getName() + " can't hold " + configValue + ", skipping!");
                        }
                    }
                }
            }

            // If a class appears more than once, the first entry is kept.
            DATA_BY_CLASS.putIfAbsent(clazz, data);
        }

        plugin.getLogger().info("Registered " + fieldCount + " fields in " + classCount + " abilities!");

        // Saves every cached file, including ones cached on earlier runs and ProjectKorra's own
        // files. A failed save is printed and the loop goes on.
        for (File f : CUSTOM_CONFIGS_BY_FILE.keySet()) {
            try {
                CUSTOM_CONFIGS_BY_FILE.get(f).save(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing useful until assignValues has filled the maps. It re-reads each cached file,
     * then reassigns every recorded field from the cached configs.
     */
    public void refreshConfigValues() {

        for (File f : CUSTOM_CONFIGS_BY_FILE.keySet()) {
            try {
                // Loading into the cached object rather than a new one keeps the defaults added by
                // assignValues, so keys removed from the file still resolve to them.
                if (f.exists()) {
                    CUSTOM_CONFIGS_BY_FILE.get(f).load(f);
                } else {
                    // The file is made again and loaded in place, so both maps keep the object that
                    // holds the defaults.
                    getConfig(f);
                    CUSTOM_CONFIGS_BY_FILE.get(f).load(f);
                    plugin.getLogger().warning("Config " + f.getPath() + " has been deleted! Pleas use /bending reload to create it!");
                }

            } catch (IOException | InvalidConfigurationException e) {
                e.printStackTrace();
            }
        }

        plugin.getLogger().info("Reloading ProjectKorra config...");

        for (Class<? extends CoreAbility> clazz : DATA_BY_CLASS.keySet()) {

            AbilityData data = DATA_BY_CLASS.get(clazz);

            String path = data.getPath();

            ConfigAbility abilityAnnotation = data.getConfigAbility();

            // This lookup uses the same key as assignValues. A DATA_BY_CLASS entry exists only
            // when both configs were cached, so the entry is present.
            FileConfiguration config = CUSTOM_CONFIGS_BY_NAME.get(abilityAnnotation.plugin() + "/" + abilityAnnotation.configPath());


            for (Field field : data.getConfigFields().keySet()) {
                field.setAccessible(true);
                ConfigValue configAnnotation = data.getConfigFields().get(field);

                // Because defaults were added, a key deleted from the file yields the default
                // rather than null.
                Object value = config.get(path + configAnnotation.value());


                Object oldValue;
                try {
                    oldValue = field.get(null);
                    // If the set fails, the field keeps its old value and no change is logged.
                    field.set(null, value);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    plugin.getLogger().warning("Field " + field.getName() + " in " + data.getName() + " doesn't want to be set!");
                    e.printStackTrace();
                    continue;
                }

                // Logs only real changes, compared with equals.
                if (!Objects.equals(oldValue, value)) {
                    plugin.getLogger().info("Field " + field.getName() + " in " + data.getName() + " (" + oldValue + " -> " + value + ")");
                }
            }

            config = CUSTOM_CONFIGS_BY_NAME.get(abilityAnnotation.plugin() + "/" + abilityAnnotation.languagePath());

            for (Field field : data.getLanguageFields().keySet()) {
                field.setAccessible(true);
                LanguageValue languageAnnotation = data.getLanguageFields().get(field);

                // Language values get the same placeholder replacement as in assignValues, so the
                // refreshed text matches what the first pass assigned.
                Object value = config.get(path + languageAnnotation.value());
                if (value instanceof String) {
                    value = data.applyPlaceholders((String) value);
                }

                Object oldValue;
                try {
                    oldValue = field.get(null);
                    field.set(null, value);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    plugin.getLogger().warning("Field " + field.getName() + " in " + data.getName() + " doesn't want to be set!");
                    e.printStackTrace();
                    continue;
                }

                if (!Objects.equals(oldValue, value)) {
                    plugin.getLogger().info("Field " + field.getName() + " in " + data.getName() + " (" + oldValue + " -> " + value + ")");
                }
            }
        }

        plugin.getLogger().info("Finished reloading!");
    }

    /**
     * config.yml and language.yml always map to ProjectKorra's configs, whatever plugin the
     * annotation names. Returns null only when getFile does. Bukkit's loadConfiguration reports an
     * unreadable file and returns an empty config rather than throwing.
     */
    private FileConfiguration getConfig(String path, String plugin) {
        if (path.equals("config.yml")) {
            return ConfigManager.defaultConfig.get();
        } else if (path.equals("language.yml")) {
            return ConfigManager.languageConfig.get();
        }

        File file = getFile(path, plugin);
        if (file == null) {
            return null;
        }

        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Used by refreshConfigValues to recreate a deleted file. Unlike getFile, a creation failure
     * is logged and an empty config is still returned.
     */
    private FileConfiguration getConfig(File file) {
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
                plugin.getLogger().info("Generating new " + file.getName() + "!");
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to generate " + file.getName() + "!");
                e.printStackTrace();
            }
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Returns null if the plugin isn't loaded or the file can't be created. A missing file is
     * created empty so it can be saved later. config.yml and language.yml resolve in
     * ProjectKorra's folder, as getConfig returns ProjectKorra's configs for them.
     */
    private File getFile(String path, String plugin) {
        // For example, path "config.yml" with plugin "MyAddon" resolves in ProjectKorra's folder.
        Plugin plg = Bukkit.getPluginManager().getPlugin(path.equals("config.yml") || path.equals("language.yml") ? "ProjectKorra" : plugin);
        if (plg == null) {
            return null;
        }

        if (!plg.getDataFolder().exists()) {
            plg.getDataFolder().mkdir();
        }

        // The path may include subfolders, e.g. "abilities/fire.yml", whose parent folders are
        // created below.
        File file = new File(plg.getDataFolder(), path);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
                this.plugin.getLogger().info("Generating new " + file.getName() + "!");
            } catch (Exception e) {
                this.plugin.getLogger().warning("Failed to generate " + file.getName() + "!");
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }
}
