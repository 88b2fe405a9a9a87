/*
 * Stand-in for Folia's EntityScheduler: a task is queued for the next tick and runs then if its
 * player is still online; otherwise the retired callback runs, if there is one.
 */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class EntityScheduler {

    private final Player player;

    public EntityScheduler(Player player) { this.player = player; }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        ScheduledTask handle = new ScheduledTask() {};
        Bukkit.getServer().schedule(() -> {
            if (player.isOnline()) task.accept(handle);
            else if (retired != null) retired.run();
        });
        return handle;
    }
}
