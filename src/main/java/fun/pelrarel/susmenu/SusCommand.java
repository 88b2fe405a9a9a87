/*
 * The sus command. Alone it opens the menu for a staffer; with reload it re-reads config.yml and
 * re-hooks the anti-cheat. Every answer goes through SusMenu.msg, so it carries the prefix.
 */
package fun.pelrarel.susmenu;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class SusCommand implements CommandExecutor, TabCompleter {

    private final SusMenu plugin;
    private final SusGui gui;

    SusCommand(SusMenu plugin, SusGui gui) {
        this.plugin = plugin;
        this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console may reload too, so reload is handled before the players-only check.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("susmenu.reload")) {
                sender.sendMessage(plugin.msg("no-permission", ""));
                return true;
            }
            plugin.reloadAll();
            sender.sendMessage(plugin.msg("reloaded", ""));
            return true;
        }
        if (!(sender instanceof Player staff)) {
            sender.sendMessage(plugin.msg("players-only", ""));
            return true;
        }
        if (!staff.hasPermission("susmenu.use")) {
            staff.sendMessage(plugin.msg("no-permission", ""));
            return true;
        }
        gui.open(staff);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // reload is the only argument, offered only to those who may use it.
        if (args.length == 1 && sender.hasPermission("susmenu.reload")
                && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("reload");
        }
        return List.of();
    }
}
