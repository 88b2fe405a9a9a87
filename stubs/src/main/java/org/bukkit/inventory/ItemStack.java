/* Stand-in for the Paper API's ItemStack: a head whose meta counts once it is set back. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {

    private final Material type;
    private SkullMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public SkullMeta getItemMeta() { return meta == null ? new SkullMeta() : meta; }

    public void setItemMeta(SkullMeta meta) { this.meta = meta; }

    @Override
    public String toString() { return type + (meta == null ? "" : " " + meta); }
}
