/*
 * One test a job, each through the stand-in server as it runs the plugin: plugin.yml and onEnable,
 * players joining, the stand-in anti-cheat flagging them, typed commands and clicks in the menu.
 */
package fun.pelrarel.susmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.event.Event;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

/**
 * Each test boots a fresh server in its own temporary folder, loads the plugin from the compiled
 * classes and drives it with console lines, comparing what gets printed. start can write
 * config.yml before loading, so the plugin reads those lines when it enables. run clears the
 * printed log first, so each call returns only the output of its own lines. menuOpen builds the
 * state shared by the click and reload tests. Expected text carries the section-sign codes the
 * plugin's colour tags turn into.
 */
class JobsTest {

    /**
     * The prefix every plugin message carries, with its colour codes already resolved.
     */
    static final String PREFIX = "§7[§cSUS§7] ";
    /**
     * The only log line a successful hook through the known GrimAC class prints; the reload test
     * expects it once more right after reloading.
     */
    static final String HOOKED = "[SusMenu] INFO: Hooked into GrimAC via ac.grim.grimac.api.event.events.FlagEvent";

    /** An event class of the tests' own, for event-class to pin. */
    public static class PinnedEvent extends Event {}

    /**
     * JUnit hands each test a new empty folder, so config.yml and plugin data never carry over.
     */
    @TempDir
    File dir;

    /** Starts a server in dir with the plugin from the build's classes, and these config.yml lines if any. */
    static Console start(File dir, String antiCheat, boolean folia, String... config) throws Exception {
        // With no lines given the plugin saves its own default config, which
        // startSavesConfigAndHooksByKnownClass reads back.
        if (config.length > 0) {
            File data = new File(dir, "plugins/SusMenu");
            data.mkdirs();
            Files.write(new File(data, "config.yml").toPath(), List.of(config));
        }
        Console c = new Console(dir, antiCheat, folia);
        // Loads from target/classes, so the main code must be compiled before the tests run.
        c.load(new File("target/classes"));
        return c;
    }

    /** Types the lines and returns what they printed. */
    static String run(Console c, String... lines) {
        // Clearing first also drops the hook line that start printed, so callers see only these
        // lines' output.
        c.server.printed.clear();
        for (String line : lines) c.exec(line);
        return String.join("\n", c.server.printed);
    }

    /** An op Alex and a flagged Bob at 1 2 3, Alex with the menu open. */
    static Console menuOpen(Console c) {
        // Bob's position 1 2 3 is where the click tests expect Alex to be moved, and Alex being op
        // gives him every permission.
        run(c, "join Alex 0 0 0 op", "join Bob 1 2 3", "flag Bob Reach", "Alex /sus");
        return c;
    }

    @Test
    void startSavesConfigAndHooksByKnownClass() throws Exception {
        Console c = start(dir, "GrimAC", false);
        assertEquals(List.of(HOOKED), c.server.printed);
        assertTrue(Files.readString(dir.toPath().resolve("plugins/SusMenu/config.yml")).contains("anti-cheat: grim"));
    }

    @Test
    void hooksByJarScanWhenNoKnownClassLoads() throws Exception {
        // Configured as Vulcan, which has no known event class, the hook still finds FlagEvent by
        // scanning the jar.
        Console c = start(dir, "Vulcan", false, "anti-cheat: vulcan");
        assertEquals(List.of("[SusMenu] INFO: Hooked into Vulcan via ac.grim.grimac.api.event.events.FlagEvent"),
                c.server.printed);
    }

    @Test
    void hooksByPinnedEventClass() throws Exception {
        Console c = start(dir, "GrimAC", false, "event-class: " + PinnedEvent.class.getName());
        assertEquals(List.of("[SusMenu] INFO: Hooked into GrimAC via " + PinnedEvent.class.getName()), c.server.printed);
    }

    @Test
    void refusalsWarnAndHookNothing() throws Exception {
        String[][] cases = {{"anti-cheat: nope", "Unknown anti-cheat 'nope'"},
                {"anti-cheat: matrix", "Matrix is not installed or not enabled"},
                {"event-class: no.SuchEvent", "Couldn't find GrimAC's flag event"}};
        for (int i = 0; i < cases.length; i++) {
            // A numbered subfolder gives each case its own server and config.
            Console c = start(new File(dir, "" + i), "GrimAC", false, cases[i][0]);
            assertTrue(c.server.printed.get(0).startsWith("[SusMenu] WARNING: " + cases[i][1]), cases[i][0]);
            assertEquals(1, c.server.printed.size());
            // After a refusal a flag is not recorded, so the menu reports nobody.
            String out = run(c, "join Alex 0 0 0 op", "flag Alex Reach", "Alex /sus");
            assertTrue(out.endsWith("[Alex] gets: " + PREFIX + "nobody"), out);
        }
    }

    @Test
    void flagIsRecordedWithLabelAndDetail() throws Exception {
        String out = run(start(dir, "GrimAC", false),
                "join Alex 0 0 0 op", "join Bob 1 2 3", "flag Bob KILL_AURA hit 5 times", "Alex /sus");
        assertTrue(out.contains("§7Last: §fKill Aura\n    §8hit 5 times"), out);
    }

    @Test
    void menuListsOnlineSuspectsMostFlaggedFirst() throws Exception {
        // With min-flags 2, Carl (3) comes before Bob (2); Dan (1) is below the minimum and Eve
        // (4) has quit, so neither is listed.
        Console c = start(dir, "GrimAC", false, "min-flags: 2");
        run(c, "join Alex 0 0 0 op");
        assertEquals("[Alex] gets: " + PREFIX + "nobody", run(c, "Alex /sus"));
        String out = run(c, "join Bob 0 0 0", "join Carl 0 0 0", "join Dan 0 0 0", "join Eve 0 0 0",
                "flag Bob A", "flag Bob A", "flag Carl A", "flag Carl A", "flag Carl A", "flag Dan A",
                "flag Eve A", "flag Eve A", "flag Eve A", "flag Eve A", "quit Eve", "Alex /sus");
        assertTrue(out.contains("[Alex] opens menu '§cSus Menu' of 9 slots\n  slot 0: PLAYER_HEAD '§c§lCarl' of Carl\n"
                + "    §7Flags: §c§l3"), out);
        assertTrue(out.contains("  slot 1: PLAYER_HEAD '§c§lBob' of Bob"), out);
        assertFalse(out.contains("of Dan") || out.contains("of Eve"), out);
    }

    @Test
    void commandRefusesWithoutPermissionAndToTheConsole() throws Exception {
        Console c = start(dir, "GrimAC", false);
        run(c, "join Bob 0 0 0");
        // Bob is not op, so both his commands are refused, and the console's plain /sus gets the
        // players-only reply.
        assertEquals("[Bob] gets: " + PREFIX + "§cYou may not do that.\n[Bob] gets: " + PREFIX + "§cYou may not do that.\n"
                + "[CONSOLE] gets: " + PREFIX + "§cOnly players can open the menu.", run(c, "Bob /sus", "Bob /sus reload", "/sus"));
    }

    @Test
    void clickSpectatesOrSaysTargetOffline() throws Exception {
        Console c = menuOpen(start(dir, "GrimAC", false));
        // The menu closes before the spectate steps, and the cancel is printed after the whole
        // click is handled.
        assertEquals("[Alex] closes the menu\n[Alex] game mode SPECTATOR\n[Alex] moves to Location[x=1.0, y=2.0, z=3.0]\n"
                + "[Alex] gets: " + PREFIX + "§7Now spectating §fBob§7.\n[Alex] click 0 cancelled", run(c, "click Alex 0"));
        // The menu is reopened before Bob quits, so slot 0 still holds his head when it is
        // clicked.
        String out = run(c, "Alex /sus", "quit Bob", "click Alex 0");
        assertTrue(out.endsWith("[Alex] closes the menu\n[Alex] gets: " + PREFIX + "§cThat player is no longer online.\n"
                + "[Alex] click 0 cancelled"), out);
    }

    @Test
    void foliaSpectatesThroughEntitySchedulers() throws Exception {
        Console c = menuOpen(start(dir, "GrimAC", true));
        // The tasks run after the click has been handled, on the next tick.
        assertTrue(run(c, "click Alex 0").endsWith("[Alex] click 0 cancelled\n[Alex] game mode SPECTATOR\n"
                + "[Alex] moves to Location[x=1.0, y=2.0, z=3.0]"));
    }

    @Test
    void clicksAndDragsOnTheMenuAreCancelled() throws Exception {
        Console c = menuOpen(start(dir, "GrimAC", false));
        // Slot 4 is empty and slot 40 is in Alex's own inventory: neither spectates.
        assertEquals("[Alex] click 4 cancelled\n[Alex] click 40 cancelled\n[Alex] drag cancelled",
                run(c, "click Alex 4", "click Alex 40", "drag Alex"));
    }

    @Test
    void reloadRereadsConfigAndRehooksOnceKeepingFlags() throws Exception {
        Console c = menuOpen(start(dir, "GrimAC", false));
        Path config = dir.toPath().resolve("plugins/SusMenu/config.yml");
        // Changing the title in the file shows, through the new menu title, that reload re-read
        // config.yml.
        Files.writeString(config, Files.readString(config).replace("<red>Sus Menu", "<gold>Watch"));
        String out = run(c, "/sus reload", "flag Bob Reach", "Alex /sus");
        assertTrue(out.startsWith(HOOKED + "\n[CONSOLE] gets: " + PREFIX + "§7Config reloaded."), out);
        // Bob's count of 2 means his flag from before the reload was kept.
        assertTrue(out.contains("menu '§6Watch'") && out.contains("§7Flags: §c§l2"), out);
    }

    @Test
    void tabCompletesReloadForThoseWhoMayReload() throws Exception {
        Console c = start(dir, "GrimAC", false);
        run(c, "join Alex 0 0 0 op", "join Bob 0 0 0");
        // RE matches since the argument is lowercased before comparing, x matches nothing, and Bob
        // lacks the reload permission.
        assertEquals("[Alex] tab: [reload]\n[Alex] tab: [reload]\n[Alex] tab: []\n[Bob] tab: []",
                run(c, "tab Alex /sus", "tab Alex /sus RE", "tab Alex /sus x", "tab Bob /sus"));
    }
}
