/*
 * Keeps a capped, time-ordered deque of flags per player UUID plus the last name seen. Event
 * handlers write through add and the menu reads through snapshot. Each deque is locked on itself
 * for both appending and pruning, while the two maps are concurrent, so entries can be created and
 * iterated without a global lock.
 */
package fun.pelrarel.susmenu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Why a player is on the list. Flags are kept per player, oldest first, so the
 * menu can show which checks fired, how many times, and the most recent one.
 */
final class FlagStore {

    /** Oldest flags beyond this count are dropped. */
    private static final int MAX_PER_PLAYER = 1000;

    record Flag(long time, String check, String info) {}
    record Suspect(UUID id, String name, List<Flag> flags) {}

    private final Map<UUID, Deque<Flag>> flags = new ConcurrentHashMap<>();
    private final Map<UUID, String> names = new ConcurrentHashMap<>();

    /** Record one flag against a player. */
    void add(UUID id, String name, String check, String info) {
        if (name != null) names.put(id, name);
        // computeIfAbsent creates the deque atomically, so two concurrent first flags for one
        // player share a single deque.
        Deque<Flag> d = flags.computeIfAbsent(id, k -> new ArrayDeque<>());
        synchronized (d) {
            // Appending at the tail keeps the oldest flag first. Past MAX_PER_PLAYER the head is
            // dropped, so flag 1001 evicts flag 1.
            d.addLast(new Flag(System.currentTimeMillis(), check, info));
            while (d.size() > MAX_PER_PLAYER) d.pollFirst();
        }
    }

    /**
     * Everyone at or over the threshold, most flags first. Flags older than the
     * expiry window are dropped first, so someone who flagged a while ago and has
     * been quiet since falls back under the threshold and off the list.
     */
    List<Suspect> snapshot(int minFlags, long expireMillis) {
        // An expiry of zero or less turns expiry off, since no timestamp is below Long.MIN_VALUE.
        long cutoff = expireMillis > 0 ? System.currentTimeMillis() - expireMillis : Long.MIN_VALUE;
        List<Suspect> out = new ArrayList<>();
        for (Map.Entry<UUID, Deque<Flag>> e : flags.entrySet()) {
            Deque<Flag> d = e.getValue();
            List<Flag> copy;
            // Expired flags are removed from the stored deque itself, not just left out of this
            // copy.
            synchronized (d) {
                while (!d.isEmpty() && d.peekFirst().time() < cutoff) d.pollFirst();
                copy = new ArrayList<>(d);
            }
            // Players whose flags have all expired are left out even when minFlags is 0 or less.
            if (!copy.isEmpty() && copy.size() >= minFlags) {
                out.add(new Suspect(e.getKey(), names.getOrDefault(e.getKey(), "?"), copy));
            }
        }
        // Sorts by flag count after expiry, highest first.
        out.sort((a, b) -> Integer.compare(b.flags().size(), a.flags().size()));
        return out;
    }
}
