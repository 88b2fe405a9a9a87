/* Stand-in for the Paper API's InventoryInteractEvent: what a click and a drag share. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public abstract class InventoryInteractEvent extends Event {

    private final Inventory inventory;
    private final HumanEntity who;
    private boolean cancelled;

    protected InventoryInteractEvent(Inventory inventory, HumanEntity who) {
        this.inventory = inventory;
        this.who = who;
    }

    /** The open menu, the top inventory. */
    public Inventory getInventory() { return inventory; }

    public HumanEntity getWhoClicked() { return who; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
