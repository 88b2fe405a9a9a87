/* Stand-in for the Paper API's Command: what an executor and a completer are handed. */
package org.bukkit.command;

public abstract class Command {}
