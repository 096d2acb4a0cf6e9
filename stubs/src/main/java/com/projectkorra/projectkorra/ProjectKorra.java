package com.projectkorra.projectkorra;

import com.projectkorra.projectkorra.ability.CoreAbility;
import com.projectkorra.projectkorra.configuration.ConfigManager;
import com.projectkorra.projectkorra.event.BendingReloadEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for ProjectKorra: its two configs, the abilities on the classpath, and "/bending reload".
 */
public class ProjectKorra extends JavaPlugin implements CommandExecutor {

    @Override
    public void onEnable() {
        new ConfigManager(getDataFolder());
        CoreAbility.registerAbilities();
        getCommand("bending").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any sender may reload here, with no permission check, unlike ProjectKorra, whose reload
        // command requires bending.command.reload.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            ConfigManager.defaultConfig.reload();
            ConfigManager.languageConfig.reload();
            CoreAbility.registerAbilities();
            Bukkit.getPluginManager().callEvent(new BendingReloadEvent());
            sender.sendMessage(ChatColor.BLUE + "Bending reloaded!");
        }
        return true;
    }
}
