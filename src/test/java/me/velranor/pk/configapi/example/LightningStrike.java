/*
 * Binds one config field and one language field of a Lightning ability. The test finds its keys
 * under Fire, Lightning's parent, and expects {element} in the description to become Fire.
 */
package me.velranor.pk.configapi.example;

import com.projectkorra.projectkorra.Element;
import com.projectkorra.projectkorra.ability.CoreAbility;

import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigAbility;
import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigValue;
import me.velranor.pk.configapi.pkconfigapi.annotations.LanguageValue;

/**
 * Example ability on a sub-element, bound to ProjectKorra's config.yml and language.yml under
 * "Abilities.Fire.LightningStrike.".
 */
@ConfigAbility("Abilities")
public class LightningStrike extends CoreAbility {

    @ConfigValue("Damage")
    private static int damage = 4;

    /**
     * The test expects {author} to stay as it is here; this class has no getAuthor.
     */
    @LanguageValue("Description")
    private static String description = "{name} is a {element} ability by {author}.";

    @Override
    public String getName() {
        return "LightningStrike";
    }

    @Override
    public Element getElement() {
        return Element.SubElement.LIGHTNING;
    }
}
