/*
 * Puts a staffer into spectator mode at another player's position on Folia by chaining two
 * entity-scheduler tasks, so the location read and the teleport each run on the thread that owns
 * that entity. The retired callbacks are null, so nothing runs if either player is removed before
 * their task fires, and teleportAsync is not waited on.
 */
package fun.pelrarel.susmenu;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Folia-only teleport. Folia splits the server into regions, so a player can only
 * be teleported from the thread of the region they currently live in. We first
 * join the target's region to read where they are, then join the staffer's region
 * and move them there.
 *
 * Kept in its own class so the Folia-specific path is only used when Folia is
 * detected.
 */
final class FoliaSupport {

    private FoliaSupport() {}

    static void spectate(Plugin plugin, Player staff, Player target) {
        // read the target's location on the thread that owns them
        target.getScheduler().run(plugin, task -> {
            Location loc = target.getLocation();
            // then apply it on the thread that owns the staffer
            staff.getScheduler().run(plugin, nested -> {
                staff.setGameMode(GameMode.SPECTATOR);
                staff.teleportAsync(loc);
            }, null);
        }, null);
    }
}
