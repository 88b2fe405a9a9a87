/*
 * Stand-in for the Paper API's Player: a joined player of the stand-in server. What it is sent,
 * the menu it opens and the moves it makes are printed. An op holds every permission, others none.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends HumanEntity implements CommandSender {

    private final String name;
    private final UUID id;
    private final boolean op;
    private final EntityScheduler scheduler = new EntityScheduler(this);
    private Location location;
    private Inventory open;

    public Player(String name, Location location, boolean op) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.op = op;
    }

    public UUID getUniqueId() { return id; }

    public String getName() { return name; }

    public boolean isOnline() { return Bukkit.getPlayer(id) == this; }

    @Override
    public void sendMessage(String message) { show("gets: " + message); }

    @Override
    public boolean hasPermission(String permission) { return op; }

    public void openInventory(Inventory inventory) {
        open = inventory;
        show("opens " + inventory);
    }

    /** The menu this player has open, or null. */
    public Inventory getOpenInventory() { return open; }

    public void closeInventory() {
        if (open == null) return;
        open = null;
        show("closes the menu");
    }

    public void setGameMode(GameMode mode) { show("game mode " + mode); }

    public Location getLocation() { return location; }

    public boolean teleport(Location to) {
        location = to;
        show("moves to " + to);
        return true;
    }

    public CompletableFuture<Boolean> teleportAsync(Location to) {
        return CompletableFuture.completedFuture(teleport(to));
    }

    public EntityScheduler getScheduler() { return scheduler; }

    private void show(String what) { Bukkit.getServer().print("[" + name + "] " + what); }
}
