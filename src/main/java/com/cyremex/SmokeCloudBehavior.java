/*
 * Tracks short-lived smoke clouds for each server level and hides living entities inside them by
 * making them invisible and adding them to a scoreboard team whose name tags are never shown.
 * deploy adds a cloud or refreshes a nearby one. Each end-of-tick pass drops expired clouds, draws
 * particles, hides entities inside each cloud, and restores loaded entities that were hidden
 * before but are now outside every cloud. Before hiding, an entity's previous team name and
 * invisibility flag are saved in its persistent data, so they can be restored after a rejoin or a
 * respawn. Per-level state is kept in weakly keyed maps and cleared when a level unloads.
 */
package com.cyremex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Smoke clouds that temporarily hide the living entities inside them. */
@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SmokeCloudBehavior {
    /**
     * One team is shared by every hidden entity; hide creates it the first time it is needed.
     */
    private static final String TEAM = "tntSmokeHide";
    private static final String HIDDEN = "CyreMexSmokeHidden";
    /**
     * Holds the empty string when the entity had no team before it was hidden.
     */
    private static final String ORIGINAL = "CyreMexSmokeOriginalTeam";
    private static final String ORIGINAL_INVISIBLE = "CyreMexSmokeOriginalInvisible";
    /**
     * WeakHashMap keys do not keep a level alive on their own.
     */
    private static final Map<ServerLevel, List<Cloud>> CLOUDS = new WeakHashMap<>();
    /**
     * UUIDs hidden in earlier ticks; tick compares them with this tick's occupants to find
     * entities that have left every cloud.
     */
    private static final Map<ServerLevel, Set<UUID>> HIDDEN_ENTITIES = new WeakHashMap<>();

    private SmokeCloudBehavior() {}

    public static void deploy(ServerLevel level, BlockPos pos) {
        // 20 * 8 = 160 game ticks, which is eight seconds at the normal 20 ticks per second.
        long expires = level.getGameTime() + 20L * 8L;
        List<Cloud> clouds = CLOUDS.computeIfAbsent(level, ignored -> new ArrayList<>());
        Cloud existing = null;
        for (Cloud cloud : clouds) {
            // A cloud within 10 blocks is moved and refreshed instead of adding another.
            if (cloud.center.distSqr(pos) <= 100.0) { existing = cloud; break; }
        }
        // The position is stored with immutable(), so later changes to a mutable BlockPos from the
        // caller cannot move the cloud.
        if (existing == null) clouds.add(new Cloud(pos.immutable(), expires));
        else {
            existing.center = pos.immutable();
            existing.expires = expires;
        }
        // One large burst at deploy time, separate from the lighter particles tick draws every
        // other tick.
        particles(level, "large_smoke", pos, 160, 4.5, 3.2, 4.5, 0.009);
        particles(level, "squid_ink", pos, 64, 4.0, 2.8, 4.0, 0.006);
    }

    @SubscribeEvent public static void joined(EntityJoinLevelEvent event) {
        // An entity saved while hidden (a player logging back in, or a reloaded chunk) is unhidden
        // here; if it is still in a cloud, the next tick hides it again and saves its state
        // afresh.
        if (event.getLevel() instanceof ServerLevel level && event.getEntity().getPersistentData().getBoolean(HIDDEN)) restore(level, event.getEntity());
    }

    @SubscribeEvent public static void cloned(PlayerEvent.Clone event) {
        // A respawned player is a new entity: the saved original state moves over to it, so restore
        // still gives back the player's own team and look.
        CompoundTag from = event.getOriginal().getPersistentData(), to = event.getEntity().getPersistentData();
        if (from.getBoolean(HIDDEN)) {
            to.putString(ORIGINAL, from.getString(ORIGINAL));
            to.putBoolean(ORIGINAL_INVISIBLE, from.getBoolean(ORIGINAL_INVISIBLE));
            to.putBoolean(HIDDEN, true);
        }
    }

    @SubscribeEvent public static void tick(TickEvent.LevelTickEvent event) {
        // Runs once per server level, at the END phase only, so the work happens once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        List<Cloud> clouds = CLOUDS.get(level); long now = level.getGameTime();
        if (clouds != null) {
            // A cloud is removed on the first tick where the game time has reached its expiry.
            clouds.removeIf(cloud -> cloud.expires <= now);
            if (clouds.isEmpty()) { CLOUDS.remove(level); clouds = null; }
        }

        // Collects every entity inside any cloud this tick; an entity in two overlapping clouds is
        // counted once.
        Set<UUID> affected = new HashSet<>();
        if (clouds != null) for (Cloud cloud : clouds) {
            if (now % 2L == 0L) cloudParticles(level, cloud.center, now);
            // The box only gathers candidates. The exact test is a cylinder of radius 5 around the
            // block centre, reaching 4 blocks up and down. For example, offsets dx=3, dz=4 give 25
            // and are inside, while dx=4, dz=4 give 32 and are outside.
            AABB region = new AABB(cloud.center).inflate(5.0);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, region)) {
                double dx = entity.getX() - (cloud.center.getX() + 0.5);
                double dz = entity.getZ() - (cloud.center.getZ() + 0.5);
                if (dx * dx + dz * dz <= 25.0 && Math.abs(entity.getY() - (cloud.center.getY() + 0.5)) <= 4.0) {
                    affected.add(entity.getUUID()); hide(level, entity);
                }
            }
        }
        // An entity that is not loaded is only dropped from the set; its saved HIDDEN flag lets
        // joined restore it later.
        Set<UUID> hidden = HIDDEN_ENTITIES.get(level);
        if (hidden != null) {
            Iterator<UUID> iterator = hidden.iterator();
            while (iterator.hasNext()) {
                UUID id = iterator.next();
                if (affected.contains(id)) continue;
                Entity entity = level.getEntity(id);
                if (entity != null) restore(level, entity);
                iterator.remove();
            }
            if (hidden.isEmpty()) HIDDEN_ENTITIES.remove(level);
        }
    }

    private static void hide(ServerLevel level, Entity entity) {
        // Already hidden: the saved state must not be overwritten with the smoke team and
        // invisibility, so only invisibility and tracking are applied again.
        if (entity.getPersistentData().getBoolean(HIDDEN)) {
            entity.setInvisible(true);
            HIDDEN_ENTITIES.computeIfAbsent(level, ignored -> new HashSet<>()).add(entity.getUUID());
            return;
        }
        ServerScoreboard board = level.getScoreboard();
        String target = entity.getScoreboardName();
        PlayerTeam original = board.getPlayersTeam(target);
        entity.getPersistentData().putString(ORIGINAL, original == null ? "" : original.getName());
        entity.getPersistentData().putBoolean(ORIGINAL_INVISIBLE, entity.isInvisible());
        entity.getPersistentData().putBoolean(HIDDEN, true);
        entity.setInvisible(true);
        PlayerTeam team = board.getPlayerTeam(TEAM);
        if (team == null) team = board.addPlayerTeam(TEAM);
        // Set on every hide, so the team hides name tags even if it existed before.
        team.setNameTagVisibility(Team.Visibility.NEVER);
        board.addPlayerToTeam(target, team);
        HIDDEN_ENTITIES.computeIfAbsent(level, ignored -> new HashSet<>()).add(entity.getUUID());
    }

    private static void restore(ServerLevel level, Entity entity) {
        ServerScoreboard board = level.getScoreboard();
        String target = entity.getScoreboardName();
        String original = entity.getPersistentData().getString(ORIGINAL);
        // Takes the entity off whatever team it is on, including the smoke team, before the saved
        // team is applied.
        board.removePlayerFromTeam(target);
        if (!original.isEmpty()) {
            PlayerTeam team = board.getPlayerTeam(original);
            // If the saved team no longer exists, the entity stays without a team.
            if (team != null) board.addPlayerToTeam(target, team);
        }
        // An entity that was invisible before the smoke stays invisible.
        entity.setInvisible(entity.getPersistentData().getBoolean(ORIGINAL_INVISIBLE));
        entity.getPersistentData().remove(HIDDEN);
        entity.getPersistentData().remove(ORIGINAL);
        entity.getPersistentData().remove(ORIGINAL_INVISIBLE);
    }

    /**
     * Persisted flags survive the unload, so hidden entities are restored when they join a level
     * again.
     */
    @SubscribeEvent public static void unloaded(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            CLOUDS.remove(level);
            HIDDEN_ENTITIES.remove(level);
        }
    }

    private static void particles(ServerLevel level, String name, BlockPos pos, int count, double dx, double dy, double dz, double speed) {
        ParticleType<?> raw = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minecraft", name));
        // If the name does not resolve to a SimpleParticleType, nothing is sent. Particles are
        // centred on the block horizontally and placed 1.5 blocks above its base.
        if (raw instanceof SimpleParticleType type) level.sendParticles(type, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, count, dx, dy, dz, speed);
    }

    private static void cloudParticles(ServerLevel level, BlockPos pos, long time) {
        particles(level, "large_smoke", pos, 46, 4.5, 3.2, 4.5, 0.004);
        particles(level, "squid_ink", pos, 20, 3.8, 2.8, 3.8, 0.003);
        for (int i = 0; i < 6; i++) {
            // Six points π/3 apart. The ring turns 0.02 radians per tick and snaps back every 20
            // ticks. For example, at time%20=10, point 1 is at π/3+0.2.
            double angle = Math.PI * i / 3.0 + (time % 20L) * 0.02;
            // BlockPos.containing floors the ring point to a block, and particles then adds 0.5
            // horizontally and 1.5 vertically.
            particles(level, "large_smoke", BlockPos.containing(pos.getX() + 0.5 + Math.cos(angle) * 2.9, pos.getY() + 1, pos.getZ() + 0.5 + Math.sin(angle) * 2.9), 8, 2.0, 2.0, 2.0, 0.003);
        }
    }

    /**
     * Fields are mutable so deploy can move and extend an existing cloud in place.
     */
    static final class Cloud {
        BlockPos center;
        long expires;
        Cloud(BlockPos center, long expires) { this.center = center; this.expires = expires; }
    }
}
