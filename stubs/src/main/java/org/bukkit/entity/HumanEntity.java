/* Stand-in for the Paper API's HumanEntity: who clicks in an inventory. Players are the only kind. */
package org.bukkit.entity;

public abstract class HumanEntity {}
