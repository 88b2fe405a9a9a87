/*
 * Stand-in for the anti-cheat plugin the menu hooks: enabled first, under the plugin name given at
 * start (GrimAC, Vulcan, Matrix or Spartan). It lives in this jar beside its FlagEvent, which the
 * console's flag line fires.
 */
package standin;

import org.bukkit.plugin.java.JavaPlugin;

public final class AntiCheat extends JavaPlugin {}
