package com.projectkorra.projectkorra.ability;

/**
 * Stand-in for ProjectKorra's mark on an ability from an addon.
 */
public interface AddonAbility {

    String getAuthor();
}
