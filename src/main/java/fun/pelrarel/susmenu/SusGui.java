/*
 * Builds a chest menu of online suspects from a FlagStore snapshot and sends a staffer to spectate
 * whoever they click. open reads its thresholds from config, keeps only online players, lays out
 * up to 54 skulls and records which UUID sits in each slot in a Holder. The listeners recognize
 * their own menus by that Holder and cancel every click and drag on them. A click on a filled slot
 * hands its UUID to SusMenu.spectate after a permission check.
 */
package fun.pelrarel.susmenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The menu itself. Each slot becomes a player skull titled with their name, with
 * the checks that flagged them in the lore (e.g. KillAura, Reach) so you can see
 * at a glance why they are there. A click sends a staffer spectating the target.
 */
final class SusGui implements Listener {

    /** Holder so we can tell our inventory apart and know which slot maps to who. */
    static final class Holder implements InventoryHolder {
        /**
         * Maps slot index to suspect UUID and is filled only by open. Empty slots have no entry,
         * so clicks on them do nothing.
         */
        final Map<Integer, UUID> slots = new HashMap<>();
        Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    private final SusMenu plugin;
    private final FlagStore store;

    SusGui(SusMenu plugin, FlagStore store) {
        this.plugin = plugin;
        this.store = store;
    }

    /** Build and open the menu for a staffer. */
    void open(Player staff) {
        // Config values are clamped: min-flags and max-reasons to at least 1, and negative expiry
        // minutes to 0, which turns expiry off. The default of 60 minutes becomes 3,600,000 ms.
        int min = Math.max(1, plugin.getConfig().getInt("min-flags", 1));
        long expire = Math.max(0, plugin.getConfig().getLong("flag-expire-minutes", 60)) * 60_000L;
        int maxReasons = Math.max(1, plugin.getConfig().getInt("max-reasons", 5));

        List<FlagStore.Suspect> list = new ArrayList<>();
        // Filtering keeps snapshot's order, so the list stays most-flagged first.
        for (FlagStore.Suspect s : store.snapshot(min, expire)) {
            // only worth showing people who are actually on now
            if (Bukkit.getPlayer(s.id()) != null) list.add(s);
        }

        if (list.isEmpty()) {
            staff.sendMessage(plugin.msg("nobody", ""));
            return;
        }

        // A chest holds at most six rows, so only the 54 most-flagged online suspects get a slot.
        // For example, 10 suspects give (10 + 8) / 9 = 2 rows, 18 slots.
        int shown = Math.min(54, list.size());
        int rows = (shown + 8) / 9; // round up to a full row

        Holder holder = new Holder();
        Inventory inv = Bukkit.createInventory(holder, rows * 9,
                Text.color(plugin.getConfig().getString("menu-title", "<red>Sus Menu")));
        holder.inventory = inv;

        for (int i = 0; i < shown; i++) {
            FlagStore.Suspect s = list.get(i);
            Player online = Bukkit.getPlayer(s.id());
            // A player can log off between the filter above and this point. Their slot then stays
            // empty and unmapped.
            if (online == null) continue;

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(online);
                meta.setDisplayName(Text.color("<red><bold>" + online.getName()));
                meta.setLore(lore(s, maxReasons));
                head.setItemMeta(meta);
            }
            inv.setItem(i, head);
            holder.slots.put(i, s.id());
        }

        staff.openInventory(inv);
    }

    /** Reason breakdown shown under each head, most frequent check first. */
    private List<String> lore(FlagStore.Suspect s, int maxReasons) {
        List<String> lore = new ArrayList<>();
        lore.add(Text.color("<gray>Flags: <red><bold>" + s.flags().size()));

        // count hits per check, then list the biggest reasons first
        Map<String, Integer> counts = new HashMap<>();
        // Flags are grouped by their exact check label, so the same label from different events
        // adds to one count.
        for (FlagStore.Flag f : s.flags()) counts.merge(f.check(), 1, Integer::sum);
        List<Map.Entry<String, Integer>> reasons = new ArrayList<>(counts.entrySet());
        reasons.sort((a, b) -> b.getValue().compareTo(a.getValue()));

        lore.add(Text.color("<gray>Why:"));
        for (int i = 0; i < reasons.size() && i < maxReasons; i++) {
            Map.Entry<String, Integer> r = reasons.get(i);
            // The check label is concatenated outside Text.color, so it is not passed through it.
            lore.add(Text.color("<gray> - <white>") + r.getKey()
                    + Text.color(" <gray>x" + r.getValue()));
        }
        // With seven distinct checks and max-reasons 5, five lines are shown plus "+2 more".
        if (reasons.size() > maxReasons) {
            lore.add(Text.color("<dark_gray>   +" + (reasons.size() - maxReasons) + " more"));
        }

        // most recent flag, with the detail line if the anti-cheat gave us one
        // Flags are oldest first, so the last element is the newest. The list can't be empty,
        // because snapshot leaves out players with no flags.
        FlagStore.Flag last = s.flags().get(s.flags().size() - 1);
        lore.add(Text.color("<gray>Last: <white>") + last.check());
        if (last.info() != null) {
            // Strips the section sign with the character after it and replaces newlines, so the
            // detail fits one lore line. It is then cut to 40 characters plus "...".
            String info = last.info().replaceAll("§.", "").replace('\n', ' ').trim();
            if (info.length() > 40) info = info.substring(0, 40) + "...";
            if (!info.isEmpty()) lore.add(Text.color("<dark_gray>") + info);
        }

        lore.add("");
        lore.add(Text.color("<yellow>Click to spectate"));
        return lore;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // The cancel comes before the other checks, so clicks in the staffer's own inventory while
        // the menu is open, such as shift-clicks into it, are blocked too.
        if (!(e.getInventory().getHolder() instanceof Holder holder)) return;
        e.setCancelled(true); // nothing inside is ever meant to be moved out
        // Only clicks in the top inventory pick a target, which makes getSlot a menu slot index.
        if (e.getClickedInventory() != e.getInventory()) return;
        if (!(e.getWhoClicked() instanceof Player staff)) return;

        UUID id = holder.slots.get(e.getSlot());
        if (id == null) return;

        // The menu closes even when the permission check below then stops the spectate.
        staff.closeInventory();
        if (!staff.hasPermission("susmenu.use")) return;
        plugin.spectate(staff, id);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        // Drags are cancelled whole, since a single drag can cover several slots.
        if (e.getInventory().getHolder() instanceof Holder) {
            e.setCancelled(true);
        }
    }
}
