package com.projectkorra.projectkorra.ability;

import com.projectkorra.projectkorra.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Stand-in for ProjectKorra's ability base class. The abilities are those that a
 * META-INF/services/com.projectkorra.projectkorra.ability.CoreAbility file on the classpath names.
 */
public abstract class CoreAbility {

    private static final List<CoreAbility> ABILITIES = new ArrayList<>();

    public static void registerAbilities() {
        ABILITIES.clear();
        ServiceLoader.load(CoreAbility.class).forEach(ABILITIES::add);
    }

    public static List<CoreAbility> getAbilities() {
        return ABILITIES;
    }

    public abstract String getName();

    public abstract Element getElement();
}
