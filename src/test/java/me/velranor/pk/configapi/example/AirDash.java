/*
 * Gives the binder three static fields whose code values serve as defaults: two config keys and
 * one language key, all resolved in one addon file. The test reads them under the prefix, this
 * author, the element and the name, and expects the description's placeholders to become AirDash,
 * Example and Air.
 */
package me.velranor.pk.configapi.example;

import com.projectkorra.projectkorra.Element;
import com.projectkorra.projectkorra.ability.AddonAbility;
import com.projectkorra.projectkorra.ability.CoreAbility;

import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigAbility;
import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigValue;
import me.velranor.pk.configapi.pkconfigapi.annotations.LanguageValue;

/**
 * Example addon ability, bound to addons/AirDash.yml in ProjectKorra's data folder under
 * "ExtraAbilities.Example.Air.AirDash.".
 */
@ConfigAbility(value = "ExtraAbilities", configPath = "addons/AirDash.yml", languagePath = "addons/AirDash.yml")
public class AirDash extends CoreAbility implements AddonAbility {

    /**
     * A file value that isn't a number, such as fast, is logged and skipped, so the field keeps
     * 1.5.
     */
    @ConfigValue("Speed")
    private static double speed = 1.5;

    @ConfigValue("Enabled")
    private static boolean enabled = true;

    @LanguageValue("Description")
    private static String description = "{name} by {author}: a quick {element} dash.";

    @Override
    public String getName() {
        return "AirDash";
    }

    @Override
    public Element getElement() {
        return Element.AIR;
    }

    @Override
    public String getAuthor() {
        return "Example";
    }
}
