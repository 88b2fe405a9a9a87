/* Stand-in for the Paper API's SkullMeta: a head's owner, name and lore lines. */
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Unlike Paper's interface, this class just stores owner, name and lore.
 */
public class SkullMeta {

    private Player owner;
    private String name;
    private List<String> lore = List.of();

    public void setOwningPlayer(Player owner) { this.owner = owner; }

    public void setDisplayName(String name) { this.name = name; }

    public void setLore(List<String> lore) { this.lore = List.copyOf(lore); }

    @Override
    public String toString() {
        return "'" + name + "' of " + (owner == null ? "nobody" : owner.getName())
                + (lore.isEmpty() ? "" : "\n    " + String.join("\n    ", lore));
    }
}
