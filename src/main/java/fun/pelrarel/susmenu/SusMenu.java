/*
 * Plugin entry point that shares one FlagStore between the anti-cheat hook, which writes flags,
 * and the menu, which reads them. It registers the menu listener and the sus command, then hooks
 * the configured anti-cheat. It also detects Folia once at startup to choose how spectate
 * teleports, and builds prefixed messages from config.
 */
package fun.pelrarel.susmenu;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public final class SusMenu extends JavaPlugin {

    private static final String DEFAULT_PREFIX = "<gray>[<red>SUS<gray>]";

    private final FlagStore store = new FlagStore();
    private AntiCheatHook hook;
    private boolean folia;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Folia is detected by whether its region-server class exists. reloadAll doesn't recompute
        // this flag.
        folia = classExists("io.papermc.paper.threadedregions.RegionizedServer");

        hook = new AntiCheatHook(this, store);
        SusGui gui = new SusGui(this, store);
        getServer().getPluginManager().registerEvents(gui, this);

        SusCommand cmd = new SusCommand(this, gui);
        PluginCommand pc = getCommand("sus");
        // When getCommand returns null, no executor is set and the command has no handler.
        if (pc != null) { pc.setExecutor(cmd); pc.setTabCompleter(cmd); }

        connect();
    }

    /** Hook into the configured anti-cheat. Called on enable and on reload. */
    private void connect() {
        // hook's boolean result is ignored, so a failed hook shows only through its log warnings.
        hook.hook(getConfig().getString("anti-cheat", "grim"),
                getConfig().getString("event-class", ""));
    }

    /** Re-read config.yml and re-bind the anti-cheat event. */
    void reloadAll() {
        saveDefaultConfig();
        reloadConfig();
        // Unregistering before connect keeps a reload from leaving duplicate listeners that would
        // record each flag twice. The store is untouched, so recorded flags survive a reload.
        HandlerList.unregisterAll(hook);
        connect();
    }

    private static boolean classExists(String name) {
        try { Class.forName(name); return true; } catch (ClassNotFoundException e) { return false; }
    }

    /** Put the staffer in spectator mode at the target's location. */
    void spectate(Player staff, UUID targetId) {
        Player target = Bukkit.getPlayer(targetId);
        if (target == null) {
            staff.sendMessage(msg("target-offline", ""));
            return;
        }
        if (folia) {
            // On Folia each player lives in their own region thread. We must read the
            // target's location on *their* thread, then apply it on the staffer's.
            FoliaSupport.spectate(this, staff, target);
        } else {
            staff.setGameMode(GameMode.SPECTATOR);
            staff.teleport(target.getLocation());
        }
        // On Folia this message is sent right after the tasks are scheduled, before the teleport
        // has actually run.
        staff.sendMessage(msg("spectating", target.getName()));
    }

    String prefix() {
        String p = getConfig().getString("prefix", "");
        return Text.color(p == null || p.isBlank() ? DEFAULT_PREFIX : p);
    }

    /** Prefixed, color-parsed message from config. */
    String msg(String key, String target) {
        // A missing messages entry falls back to the key itself, e.g. nobody. {target} is replaced
        // before Text.color runs.
        String m = getConfig().getString("messages." + key, key);
        return prefix() + " " + Text.color(m.replace("{target}", target));
    }
}
