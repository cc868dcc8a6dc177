/*
 * Tags Wardens that appear near a ChargedTntEntity whose mode reads MOB_WARDEN, then drives them
 * with a hunt-then-leave loop. detonated queues each such blast position for a few ticks. joined
 * tags a warden that is already flagged, consumes a nearby pending entry, or has a source close
 * by, and records its id. tick prunes expired entries and, on every fifth warden tick, chases the
 * nearest visible mob or player. Otherwise it counts idle time until a departure countdown removes
 * the warden. Tags and counters live in persistent data; per-level lists live in weak maps.
 */
package com.cyremex;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WardenTntBehavior {
    /**
     * Null when the lookup fails, which makes wardenSource reject every entity.
     */
    private static final Field MODE;

    static {
        Field field = null;
        try {
            field = Class.forName("com.cyremex.CyreMexMod$ChargedTntEntity").getDeclaredField("mode");
            field.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {}
        MODE = field;
    }

    /**
     * Blast positions per level, each valid for a short window and consumed by the first warden
     * spawning near it.
     */
    private static final Map<ServerLevel, List<Pending>> PENDING = new WeakHashMap<>();

    private static final Map<ServerLevel, Set<UUID>> WARDENS = new WeakHashMap<>();

    private WardenTntBehavior() {}

    @SubscribeEvent
    public static void detonated(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity source = event.getExplosion().m_253049_();
        if (!wardenSource(source)) return;
        PENDING.computeIfAbsent(level, ignored -> new ArrayList<>())
                .add(new Pending(source.m_20183_(), level.m_46467_() + 5));
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof Warden warden)) return;
        // The persisted CyreMexWarden flag is checked first, so a tagged warden is re-registered
        // on later joins with no source nearby. An untagged warden qualifies by consuming a
        // pending entry or by having a source within 6.
        if (!warden.getPersistentData().m_128471_("CyreMexWarden")
                && !matchesPending(level, warden.m_20183_())
                && !sourceNearby(level, warden)) return;
        warden.getPersistentData().m_128379_("CyreMexWarden", true);
        // Idle restarts at each join, but CyreMexWardenDeparture is untouched, so a departure
        // already under way resumes.
        warden.getPersistentData().m_128405_("CyreMexWardenIdle", 0);
        warden.m_21530_();
        WARDENS.computeIfAbsent(level, ignored -> new HashSet<>()).add(warden.m_20148_());
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        PENDING.remove(level);
        WARDENS.remove(level);
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        List<Pending> pending = PENDING.get(level);
        if (pending != null) {
            pending.removeIf(entry -> entry.expires < now);
            if (pending.isEmpty()) PENDING.remove(level);
        }
        Set<UUID> ids = WARDENS.get(level);
        if (ids == null) return;
        Iterator<UUID> iterator = ids.iterator();
        while (iterator.hasNext()) {
            Entity entity = level.m_8791_(iterator.next());
            if (!(entity instanceof Warden warden) || !warden.m_6084_()) { iterator.remove(); continue; }
            int departure = warden.getPersistentData().m_128451_("CyreMexWardenDeparture");
            // Once departure starts, the warden is held in the DIGGING pose with no target or
            // path, and the counter rises by one per level tick. Set to 1 on tick T, it reaches 40
            // on T+39, and the warden is removed on T+40.
            if (departure > 0) {
                warden.m_6710_(null);
                warden.m_21573_().m_26573_();
                warden.m_20124_(Pose.DIGGING);
                if (departure >= 40) {
                    warden.m_146870_();
                    iterator.remove();
                } else {
                    warden.getPersistentData().m_128405_("CyreMexWardenDeparture", departure + 1);
                }
                continue;
            }
            // Targeting runs only on every fifth of the warden's own ticks.
            if (warden.f_19797_ % 5 != 0) continue;
            LivingEntity target = nearestTarget(level, warden);
            if (target != null) {
                warden.getPersistentData().m_128405_("CyreMexWardenIdle", 0);
                warden.m_20124_(Pose.STANDING);
                warden.m_219387_(target, 150, true);
                warden.m_219459_(target);
                warden.m_6710_(target);
                warden.m_21573_().m_5624_(target, 1.25);
                warden.m_21563_().m_24960_(target, 30, 30);
                // This block runs only when f_19797_ is a multiple of 5, so the multiple-of-20
                // test lets m_7327_ fire at most once every 20 ticks. It also needs 10.24 or less
                // and m_142582_ to hold.
                if (warden.m_20280_(target) <= 10.24 && warden.m_142582_(target) && warden.f_19797_ % 20 == 0) {
                    warden.m_7327_(target);
                }
            } else {
                warden.m_6710_(null);
                warden.m_21573_().m_26573_();
                // Idle grows by 5 per empty check to match the five-tick spacing, so 12 empty
                // checks in a row reach 60 and start the departure; any found target resets idle
                // to 0.
                int idle = warden.getPersistentData().m_128451_("CyreMexWardenIdle") + 5;
                warden.getPersistentData().m_128405_("CyreMexWardenIdle", idle);
                if (idle >= 60) warden.getPersistentData().m_128405_("CyreMexWardenDeparture", 1);
            }
        }
        if (ids.isEmpty()) WARDENS.remove(level);
    }

    /**
     * Scans a box of 24 around the warden and keeps the strictly nearest candidate below 576. A
     * candidate must be a live Mob or Player that is not a warden or armor stand, lie within 8
     * vertically, and not be a player with m_7500_ or m_5833_. The ray test runs only for
     * candidates nearer than the current best.
     */
    private static LivingEntity nearestTarget(ServerLevel level, Warden warden) {
        LivingEntity best = null;
        double bestDistance = 24 * 24;
        for (LivingEntity candidate : level.m_45976_(LivingEntity.class,
                warden.m_20191_().m_82400_(24))) {
            if (candidate == warden || candidate instanceof Warden
                    || candidate instanceof ArmorStand || !candidate.m_6084_()) continue;
            if (Math.abs(candidate.m_20186_() - warden.m_20186_()) > 8) continue;
            if (!(candidate instanceof Mob || candidate instanceof Player)) continue;
            if (candidate instanceof Player player && (player.m_7500_() || player.m_5833_())) continue;
            double distance = warden.m_20280_(candidate);
            if (distance >= bestDistance || !unobstructed(level, warden, candidate)) continue;
            best = candidate;
            bestDistance = distance;
        }
        return best;
    }

    /**
     * Traces from the warden at m_20227_(0.8) to the target at m_20227_(0.6) against block
     * colliders, ignoring fluids; any block hit counts as obstructed.
     */
    private static boolean unobstructed(ServerLevel level, Warden warden, LivingEntity target) {
        Vec3 eyes = new Vec3(warden.m_20185_(), warden.m_20227_(0.8), warden.m_20189_());
        Vec3 body = new Vec3(target.m_20185_(), target.m_20227_(0.6), target.m_20189_());
        return level.m_45547_(new ClipContext(eyes, body, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, warden)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Removes the first pending entry within 36 of the spawn by m_123331_, so one blast tags at
     * most one warden through this path.
     */
    private static boolean matchesPending(ServerLevel level, BlockPos spawn) {
        List<Pending> pending = PENDING.get(level);
        if (pending == null) return false;
        for (Iterator<Pending> iterator = pending.iterator(); iterator.hasNext();) {
            if (iterator.next().pos.m_123331_(spawn) <= 36) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private static boolean sourceNearby(ServerLevel level, Warden warden) {
        for (Entity entity : level.m_45976_(Entity.class, warden.m_20191_().m_82400_(6))) {
            if (wardenSource(entity)) return true;
        }
        return false;
    }

    /**
     * Requires the exact ChargedTntEntity class name and a mode whose text is MOB_WARDEN. A null
     * mode becomes the text null and fails, and so does an access failure.
     */
    private static boolean wardenSource(Entity entity) {
        if (entity == null || MODE == null
                || !entity.getClass().getName().equals("com.cyremex.CyreMexMod$ChargedTntEntity")) return false;
        try {
            return String.valueOf(MODE.get(entity)).equals("MOB_WARDEN");
        } catch (IllegalAccessException ignored) { return false; }
    }

    record Pending(BlockPos pos, long expires) {}
}
