// Stand-in for Forge's ExplosionEvent: an explosion starts (cancelable), then detonates with the
// blocks it will clear.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() { return level; }
    public Explosion getExplosion() { return explosion; }

    public static class Start extends ExplosionEvent {
        public Start(Level level, Explosion explosion) { super(level, explosion); }
        @Override public boolean isCancelable() { return true; }
    }

    /**
     * Forge's Detonate also lists the entities the explosion affects; only the block list is given
     * here.
     */
    public static class Detonate extends ExplosionEvent {
        public Detonate(Level level, Explosion explosion) { super(level, explosion); }

        public List<BlockPos> getAffectedBlocks() { return getExplosion().getToBlow(); }
    }
}
