/* Stand-in for the Paper API's InventoryClickEvent: a click on one slot of an open menu. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryInteractEvent {

    private final Inventory clicked;
    private final int slot;

    /** clicked is the menu for its own slots, null for the player's inventory below it. */
    public InventoryClickEvent(Inventory inventory, Inventory clicked, HumanEntity who, int slot) {
        super(inventory, who);
        this.clicked = clicked;
        this.slot = slot;
    }

    public Inventory getClickedInventory() { return clicked; }

    public int getSlot() { return slot; }
}
