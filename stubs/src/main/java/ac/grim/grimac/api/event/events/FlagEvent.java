/*
 * Stand-in for the anti-cheat's flag event, at a class name the hook knows for GrimAC. It comes
 * from this jar, so when the anti-cheat goes by another name the hook's jar scan finds it here.
 */
package ac.grim.grimac.api.event.events;

import org.bukkit.event.Event;

public class FlagEvent extends Event {

    private final Object player;
    private final Object check;
    private final String verbose;

    /** player and check as the anti-cheat hands them: a Player or a user, a name, enum or check. */
    public FlagEvent(Object player, Object check, String verbose) {
        this.player = player;
        this.check = check;
        this.verbose = verbose;
    }

    public Object getPlayer() { return player; }

    public Object getCheck() { return check; }

    public String getVerbose() { return verbose; }
}
