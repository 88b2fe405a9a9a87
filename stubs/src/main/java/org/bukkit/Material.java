/* Stand-in for the Paper API's Material: only the head the menu shows. */
package org.bukkit;

public enum Material { PLAYER_HEAD }
