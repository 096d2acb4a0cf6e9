/*
 * Holds what AnnotationConfigManager gathers for one ConfigAbility-annotated ability: the parts of
 * its YAML key prefix, the annotation itself, and the static fields bound to config and language
 * keys. assignValues builds one per ability and fills its two field maps, and refreshConfigValues
 * later reads them back to reassign the same keys.
 */
package me.velranor.pk.configapi.pkconfigapi;

import java.lang.reflect.Field;
import java.util.HashMap;

import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigAbility;
import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigValue;
import me.velranor.pk.configapi.pkconfigapi.annotations.LanguageValue;

public class AbilityData {

    private final ConfigAbility configAbility;
    private final HashMap<Field, ConfigValue> configFields;
    private final HashMap<Field, LanguageValue> languageFields;
    private final String prefix;
    private final String name;
    private final String author;
    private final String element;

    public AbilityData(String prefix, String name, String author, String element, ConfigAbility configAbility) {
        this.prefix = prefix;
        this.name = name;
        this.author = author;
        this.element = element;
        this.configAbility = configAbility;
        this.configFields = new HashMap<>();
        this.languageFields = new HashMap<>();
    }

    /**
     * Every key for this ability starts with this prefix. For example, prefix "ExtraAbilities",
     * author "Dev", element "Fire" and name "Blast" give "ExtraAbilities.Dev.Fire.Blast.". With a
     * null author the author segment is dropped. The trailing dot lets callers append the
     * annotation value directly.
     */
    public String getPath() {
        return (author == null ? (prefix + "." + element + "." + name + ".") : (prefix + "." + author + "." + element + "." + name + "."));
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getElement() {
        return element;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * putIfAbsent keeps the first annotation recorded for a field, so a repeated call for the same
     * field changes nothing.
     */
    public void addField(Field field, ConfigValue annotation) {
        configFields.putIfAbsent(field, annotation);
    }

    public void addField(Field field, LanguageValue annotation) {
        languageFields.putIfAbsent(field, annotation);
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect this object.
     */
    public HashMap<Field, ConfigValue> getConfigFields() {
        return configFields;
    }

    public HashMap<Field, LanguageValue> getLanguageFields() {
        return languageFields;
    }

    public ConfigAbility getConfigAbility() {
        return configAbility;
    }

    /**
     * Replaces {name} and {element} with this ability's values.
     */
    public String applyPlaceholders(String string) {
        String s = string.replaceAll("\\{name}", getName()).replaceAll("\\{element}", getElement());

        // Core abilities have no author, so {author} is left as written in the text.
        if (author != null) {
            s = s.replaceAll("\\{author}", getAuthor());
        }

        return s;
    }
}
