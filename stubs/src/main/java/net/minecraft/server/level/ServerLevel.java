// Stand-in for Minecraft's ServerLevel: the one overworld of the stand-in server. Each tick fires
// Forge's level tick events around the entity ticks and advances game time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.LevelEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final StructureManager structures = new StructureManager();

    public ServerLevel(long seed) {
        super(false, seed);
        TreeFeatures.bootstrap(registryAccess.m_175515_(Registries.f_256911_));
    }

    @Nullable
    public Entity m_8791_(UUID id) { return entitiesByUuid.get(id); }
    @Nullable public Entity getEntity(UUID id) { return m_8791_(id); }
    public Iterable<Entity> m_8583_() { return entityList(); }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public StructureManager m_215010_() { return structures; }
    public ServerScoreboard getScoreboard() { return scoreboard; }

    /**
     * This stub sends nothing and returns at least 1, where Minecraft's returns how many players
     * received the particles.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return Math.max(1, count);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * Only entities tick and game time advances in this stub; Minecraft's level tick also runs
     * block ticks, weather, day time and natural spawning.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        // Passengers tick here like any other entity, while Minecraft ticks them through their
        // vehicle's ride tick.
        for (Entity entity : entityList()) {
            if (!entity.m_213877_()) {
                entity.f_19797_++;
                entity.m_8119_();
            }
            if (!entity.m_213877_()) entity.positionRiders();
        }
        for (Entity entity : entityList()) if (entity.m_213877_()) forget(entity);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
        gameTime++;
    }

    /**
     * Saves the level and reads it back in place, as a restart does: the level unloads; its saved
     * data, block entities and entities (all but the players) are written, then read back into
     * objects made anew from their types, and a player riding one rides it again.
     */
    public String save() {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(this));
        Map<Entity, CompoundTag> saved = new LinkedHashMap<>();
        for (Entity entity : entityList()) if (!(entity instanceof Player) && !entity.m_213877_()) saved.put(entity, entity.save());
        Map<BlockPos, CompoundTag> blocks = new LinkedHashMap<>();
        blockEntities.forEach((pos, blockEntity) -> blocks.put(pos, blockEntity.save()));
        int data = dataStorage.save();
        List<ServerPlayer> players = m_6907_();
        List<Entity> seats = players.stream().map(Entity::m_20202_).toList();
        blockEntities.replaceAll((pos, old) -> {
            BlockEntity fresh = old.getType().create(pos, m_8055_(pos));
            fresh.f_58857_ = this;
            fresh.m_142466_(blocks.get(pos));
            return fresh;
        });
        saved.forEach((old, tag) -> {
            old.m_146870_();
            forget(old);
            Entity fresh = old.getType().m_20615_(this);
            fresh.load(tag);
            add(fresh, true);
            for (int i = 0; i < players.size(); i++) if (seats.get(i) == old) players.get(i).m_7998_(fresh, true);
        });
        return "saved " + data + " saved data, " + blocks.size() + " block entities, " + saved.size() + " entities";
    }

    /** Makes an entity of a type at the middle of a block and adds it; mobs pass the spawn event first. */
    @Nullable
    public Entity spawn(EntityType<?> type, BlockPos pos, MobSpawnType reason) {
        Entity entity = type.m_20615_(this);
        if (entity == null) return null;
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, this, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), reason);
            if (MinecraftForge.EVENT_BUS.post(event) || event.isSpawnCancelled()) return null;
        }
        return m_7967_(entity) ? entity : null;
    }

    /** A natural spawn: the type's placement rule must allow the spot before the spawn event. */
    @Nullable
    public Entity spawnNaturally(EntityType<?> type, BlockPos pos) {
        // Only the placement rule is checked in this stub; Minecraft's natural spawning also asks
        // the mob's own spawn and obstruction checks.
        if (!SpawnPlacements.checkSpawnRules(type, this, MobSpawnType.NATURAL, pos, f_46441_)) return null;
        return spawn(type, pos, MobSpawnType.NATURAL);
    }
}
