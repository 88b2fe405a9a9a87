/*
 * The rules the jobs rest on: FlagStore's cap, expiry and order, AntiCheatHook's reading of flag
 * events, the lore under each head, and Text.color.
 */
package fun.pelrarel.susmenu;

import static fun.pelrarel.susmenu.JobsTest.run;
import static fun.pelrarel.susmenu.JobsTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.UUID;

import ac.grim.grimac.api.event.events.FlagEvent;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

class RulesTest {

    enum Hack { FAST_BREAK }

    /** A check object with its own name and type getters. */
    record Check(String getName, String getType) {}

    /** An anti-cheat's own user wrapper in place of a Player. */
    record User(UUID getUniqueId, String getName) {}

    @TempDir
    File dir;

    @Test
    void flagStoreCapsExpiresAndSortsMostFlaggedFirst() throws Exception {
        FlagStore store = new FlagStore();
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        for (int i = 0; i <= 1000; i++) store.add(a, "A", "c" + i, null);
        store.add(b, "B", "old", null);
        store.add(b, "B", "old", null);
        Thread.sleep(300);
        store.add(b, "B", "new", null);

        List<FlagStore.Suspect> all = store.snapshot(1, 0);
        assertEquals(List.of("A", "B"), all.stream().map(FlagStore.Suspect::name).toList());
        assertEquals(1000, all.get(0).flags().size());
        assertEquals("c1", all.get(0).flags().get(0).check());
        // B keeps one recent flag, under min-flags; A has none left.
        assertEquals(List.of(), store.snapshot(2, 200));
        // The expired flags are gone from the store itself.
        assertEquals(List.of("new"), store.snapshot(1, 0).get(0).flags().stream().map(FlagStore.Flag::check).toList());
    }

    @Test
    void hookLabelsEachKindOfCheck() throws Exception {
        Console c = start(dir, "GrimAC", false);
        Object[][] checks = {{"KILL_AURA", "Kill Aura"}, {Hack.FAST_BREAK, "Fast Break"}, {"KillAura", "KillAura"},
                {new Check("Breadbot", "E"), "Breadbot E"}, {new Check("Reach", "REACH"), "Reach"},
                {new Check("Aim", "Combat"), "Aim"}, {" ", "Unknown"}};
        run(c, "join Alex 0 0 0 op");
        for (int i = 0; i < checks.length; i++) {
            run(c, "join P" + i + " 0 0 0");
            Player p = c.server.players.get(UUID.nameUUIDFromBytes(("P" + i).getBytes()));
            // P0 is handed as the anti-cheat's user wrapper, the others as players; every detail is blank.
            Object who = i == 0 ? new User(p.getUniqueId(), "P0") : p;
            c.server.getPluginManager().callEvent(new FlagEvent(who, checks[i][0], " "));
        }
        String out = run(c, "Alex /sus");
        for (int i = 0; i < checks.length; i++) {
            String label = (String) checks[i][1];
            assertTrue(out.contains("'§c§lP" + i + "' of P" + i + "\n    §7Flags: §c§l1\n    §7Why:\n    §7 - §f" + label
                    + " §7x1\n    §7Last: §f" + label + "\n    \n"), label + " in\n" + out);
        }
    }

    @Test
    void loreListsMostFrequentReasonsUpToMaxAndCutsDetail() throws Exception {
        Console c = start(dir, "GrimAC", false, "max-reasons: 2");
        String out = run(c, "join Alex 0 0 0 op", "join Bob 0 0 0", "flag Bob Fly", "flag Bob Speed", "flag Bob Speed",
                "flag Bob Speed", "flag Bob Reach", "flag Bob Reach §cabcdefghij abcdefghij abcdefghij abcdefghij xyz",
                "Alex /sus");
        assertTrue(out.contains("§7Flags: §c§l6\n    §7Why:\n    §7 - §fSpeed §7x3\n    §7 - §fReach §7x2\n"
                + "    §8   +1 more\n    §7Last: §fReach\n    §8abcdefghij abcdefghij abcdefghij abcdefg...\n"), out);
    }

    @Test
    void colorTurnsKnownTagsIntoCodes() {
        assertEquals("§7 - §fX", Text.color("<gray> - <white>") + "X");
        assertEquals("§0§8§l§n§r<nope>§6", Text.color("<black><dark_gray><bold><underlined><reset><nope><gold>"));
    }
}
