/* Stand-in for the Paper API's InventoryDragEvent: an item dragged across an open menu. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {

    public InventoryDragEvent(Inventory inventory, HumanEntity who) { super(inventory, who); }
}
