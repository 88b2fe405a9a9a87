/* Stand-in for the Paper API's EventPriority: listeners are called in this order, MONITOR last. */
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
