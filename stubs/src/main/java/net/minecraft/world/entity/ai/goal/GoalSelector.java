// Stand-in for Minecraft's GoalSelector: each tick, running goals that may not go on stop, then
// goals that can start do, unless a running goal of the same or higher priority holds one of
// their controls; a goal of higher priority takes the controls from lower ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Entry> entries = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.m_8045_()) { entry.running = false; entry.goal.m_8041_(); }
        }
        for (Entry entry : entries) {
            if (entry.running || !free(entry) || !entry.goal.m_8036_()) continue;
            for (Entry other : entries) {
                // Preempts any lower goal; Minecraft spares goals that cannot be interrupted.
                if (other.running && other.priority > entry.priority && shares(other, entry)) { other.running = false; other.goal.m_8041_(); }
            }
            entry.running = true;
            entry.goal.m_8056_();
        }
        for (Entry entry : entries) if (entry.running) entry.goal.m_8037_();
    }

    private boolean free(Entry entry) {
        for (Entry other : entries) if (other != entry && other.running && other.priority <= entry.priority && shares(other, entry)) return false;
        return true;
    }

    private static boolean shares(Entry a, Entry b) {
        for (Goal.Flag flag : a.goal.getFlags()) if (b.goal.getFlags().contains(flag)) return true;
        return false;
    }
}
