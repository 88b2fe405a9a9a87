/* Stand-in for the Paper API's GameMode: the mode players join in and the one the menu sets. */
package org.bukkit;

public enum GameMode { SURVIVAL, SPECTATOR }
