/* Stand-in for the Paper API's Inventory: a menu's holder, size, title and items. */
package org.bukkit.inventory;

public class Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    public int getSize() { return items.length; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    /** The menu as the console prints it: title, size, then every filled slot. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("menu '" + title + "' of " + items.length + " slots");
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) sb.append("\n  slot ").append(i).append(": ").append(items[i]);
        }
        return sb.toString();
    }
}
