/*
 * Plugin entry point: registers the pkc command and this listener, then creates the shared
 * AnnotationConfigManager and runs assignValues 10 ticks after enabling. Each BendingReloadEvent
 * reruns assignValues on the same manager after another 10 ticks.
 */
package me.velranor.pk.configapi.pkconfigapi;

import com.projectkorra.projectkorra.ProjectKorra;
import com.projectkorra.projectkorra.event.BendingReloadEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class PKConfigApi extends JavaPlugin implements Listener {

    public static PKConfigApi plugin;
    public static ProjectKorra pk;
    public static AnnotationConfigManager manager;

    @Override
    public void onEnable() {
        plugin = this;

        // pkc must be declared in this plugin's plugin.yml for getCommand to find it.
        plugin.getCommand("pkc").setExecutor(new PKConfigCommand());

        pk = (ProjectKorra) Bukkit.getPluginManager().getPlugin("ProjectKorra");
        Bukkit.getPluginManager().registerEvents(this, this);
        // manager is set only when this task runs, so anything using PKConfigApi.manager must run
        // after it.
        new BukkitRunnable() {
            @Override
            public void run() {
                manager = new AnnotationConfigManager(plugin);
                manager.assignValues();
            }
        }.runTaskLater(plugin, 10);

    }

    @Override
    public void onDisable() {
    }

    @EventHandler
    public void onReload(BendingReloadEvent event) {
        //Waits 10 ticks, then assigns the values again
        new BukkitRunnable() {
            @Override
            public void run() {
                // The delay puts the rescan after the event's own handlers have returned.
                manager.assignValues();
            }
        }.runTaskLater(plugin, 10);
    }
}
