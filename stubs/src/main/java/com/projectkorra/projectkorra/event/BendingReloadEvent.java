package com.projectkorra.projectkorra.event;

import org.bukkit.event.Event;

/**
 * Stand-in for ProjectKorra's event, fired after "/bending reload".
 */
public class BendingReloadEvent extends Event {
}
