// Stand-in for Minecraft's Level: a map of block states over a flat generated world, its entities,
// its time, redstone power between neighbours, explosions and ray clips.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.key("dimension"), new ResourceLocation("minecraft", "overworld"));
    private static final ResourceKey<Biome> PLAINS = ResourceKey.m_135785_(Registries.key("worldgen/biome"), new ResourceLocation("minecraft", "plains"));
    /**
     * Fixed here; in the game the height range comes from each dimension's type.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    protected final Map<Long, BlockState[]> sections = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected final RegistryAccess registryAccess = new RegistryAccess();
    protected final RecipeManager recipes = new RecipeManager();
    protected final DamageSources damageSources = new DamageSources();
    protected final GameRules gameRules = new GameRules();
    protected long gameTime;

    protected Level(boolean clientSide, long seed) {
        this.f_46443_ = clientSide;
        this.f_46441_ = new RandomSource(seed);
    }

    public boolean m_5776_() { return f_46443_; }
    public RandomSource m_213780_() { return f_46441_; }
    /**
     * Always the overworld here, whatever level this is; the game returns the level's own
     * dimension key.
     */
    public ResourceKey<Level> m_46472_() { return OVERWORLD; }
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return m_46467_(); }
    public int m_141937_() { return MIN_Y; }
    public int m_151558_() { return MAX_Y; }
    public RegistryAccess m_9598_() { return registryAccess; }
    public RecipeManager m_7465_() { return recipes; }
    public DamageSources m_269111_() { return damageSources; }
    public GameRules gameRules() { return gameRules; }

    // ---- blocks ----

    private static long sectionKey(int x, int y, int z) { return BlockPos.m_121882_(x >> 4, y >> 4, z >> 4); }

    /** The flat world: bedrock at the bottom, stone, three dirt, grass at y=63, air above. */
    protected static BlockState generated(int y) {
        if (y < MIN_Y || y >= 64) return Blocks.f_50016_.m_49966_();
        if (y == MIN_Y) return Blocks.BEDROCK.m_49966_();
        if (y < 60) return Blocks.STONE.m_49966_();
        return y < 63 ? Blocks.DIRT.m_49966_() : Blocks.GRASS_BLOCK.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState[] section = sections.get(sectionKey(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        return section == null ? generated(pos.m_123342_()) : section[index(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())];
    }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | x & 15; }

    private void store(BlockPos pos, BlockState state) {
        BlockState[] section = sections.computeIfAbsent(sectionKey(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), key -> {
            BlockState[] fresh = new BlockState[4096];
            int baseY = pos.m_123342_() & ~15;
            for (int i = 0; i < 4096; i++) fresh[i] = generated(baseY + (i >> 8));
            return fresh;
        });
        section[index(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())] = state;
    }

    public boolean m_46805_(BlockPos pos) { return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y; }

    public ChunkPos m_46745_(BlockPos pos) { return new ChunkPos(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_6933_(pos, state, flags, 512); }

    /**
     * Replaces a block: the old one is told it is removed and the new one that it is placed, and
     * with flag 1 the six neighbours are told of the change.
     */
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!m_46805_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        store(pos, state);
        old.m_60734_().m_6810_(old, this, pos, state, false);
        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity removed = blockEntities.remove(pos);
            if (removed != null) removed.f_58857_ = null;
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.m_142194_(pos, state);
                if (created != null) {
                    created.f_58857_ = this;
                    blockEntities.put(pos, created);
                }
            }
        }
        if (m_8055_(pos) != state) return true;
        state.m_60734_().m_6807_(state, this, pos, old, false);
        // Only flag 1 is read; in the game flag 2 also sends the change to clients, and neighbour
        // shape updates run unless flag 16 is set, which never happens here.
        if ((flags & 1) != 0) updateNeighborsAt(pos, state.m_60734_());
        return true;
    }

    /** Tells the six neighbours of a position that it changed. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction side : Direction.values()) {
            BlockPos next = pos.relative(side);
            BlockState neighbour = m_8055_(next);
            neighbour.m_60734_().m_6861_(neighbour, this, next, changed, pos, false);
        }
    }

    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, m_6425_(pos).m_76178_() ? Blocks.f_50016_.m_49966_() : m_6425_(pos).m_76188_(), 3);
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    public List<BlockEntity> blockEntityList() { return new ArrayList<>(blockEntities.values()); }

    /**
     * Empty here; a server level in the game sends the changed block to clients watching it.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }

    /** True when a neighbour gives this position redstone power. */
    public boolean m_276867_(BlockPos pos) {
        // Only the touching blocks' own signal counts; in the game power also passes through a
        // solid block that a neighbour powers strongly.
        for (Direction side : Direction.values()) {
            BlockState neighbour = m_8055_(pos.relative(side));
            if (neighbour.m_60734_().signal(neighbour) > 0) return true;
        }
        return false;
    }

    private boolean blocksMotion(BlockState state, Heightmap.Types type) {
        if (state.m_60795_()) return false;
        if (type == Heightmap.Types.WORLD_SURFACE) return true;
        if (type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && Blocks.isLeaves(state)) return false;
        return state.m_60734_().properties().hasCollision || !state.m_60819_().m_76178_();
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int sectionY = (MAX_Y >> 4) - 1; sectionY >= MIN_Y >> 4; sectionY--) {
            BlockState[] section = sections.get(BlockPos.m_121882_(x >> 4, sectionY, z >> 4));
            for (int y = (sectionY << 4) + 15; y >= sectionY << 4; y--) {
                BlockState state = section == null ? generated(y) : section[index(x, y, z)];
                if (blocksMotion(state, type)) return y + 1;
            }
        }
        return MIN_Y;
    }

    /** Full light under the open sky, none below cover. */
    @Override
    public int m_46803_(BlockPos pos) { return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) ? 15 : 0; }

    /**
     * Always plains here; the game reads the biome the generator stored.
     */
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) { return new Holder.Reference<>(PLAINS, Biome.PLAINS); }

    /** The first block with a collision shape on the segment, or a miss at its end. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from, delta = context.to.m_82546_(from);
        // Samples eight points per block of length, so a path that only clips a block's corner can
        // miss it; the game steps through every block the segment crosses.
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 8.0D));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(point);
            if (pos.equals(last)) continue;
            BlockState state = m_8055_(pos);
            boolean fluid = context.fluid != ClipContext.Fluid.NONE && !state.m_60819_().m_76178_();
            // Any fluid hits once fluids are asked for, and the collision shape is used whatever
            // block mode the context names; the game tells source from flowing fluid and can use
            // outline or visual shapes.
            if (fluid || !state.m_60812_(this, pos).m_83281_()) {
                Direction face = last == null ? Direction.UP : faceBetween(pos, last);
                return new BlockHitResult(entry(from, delta, pos), face, pos, false);
            }
            last = pos;
        }
        // The miss always faces up; in the game it faces the direction nearest the segment's.
        return BlockHitResult.miss(context.to, Direction.UP, BlockPos.m_274446_(context.to));
    }

    /** Where the segment enters the block's cube: a hit lies on the face it strikes, as a projectile's payload expects. */
    private static Vec3 entry(Vec3 from, Vec3 delta, BlockPos pos) {
        double[] p = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {delta.f_82479_, delta.f_82480_, delta.f_82481_};
        int[] low = {pos.m_123341_(), pos.m_123342_(), pos.m_123343_()};
        double t = 0.0D;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            double at = d[i] == 0.0D ? 0.0D : ((d[i] > 0.0D ? low[i] : low[i] + 1) - p[i]) / d[i];
            if (at > t) { t = at; axis = i; }
        }
        double[] hit = {p[0] + d[0] * t, p[1] + d[1] * t, p[2] + d[2] * t};
        if (axis >= 0) hit[axis] = d[axis] > 0.0D ? low[axis] : low[axis] + 1;
        return new Vec3(hit[0], hit[1], hit[2]);
    }

    private static Direction faceBetween(BlockPos hit, BlockPos from) {
        for (Direction side : Direction.values()) if (hit.relative(side).equals(from)) return side;
        int dy = from.m_123342_() - hit.m_123342_();
        if (dy != 0) return dy > 0 ? Direction.UP : Direction.DOWN;
        int dx = from.m_123341_() - hit.m_123341_();
        if (dx != 0) return dx > 0 ? Direction.EAST : Direction.WEST;
        return from.m_123343_() > hit.m_123343_() ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----

    /** Adds an entity unless a join listener cancels it. */
    public boolean m_7967_(Entity entity) { return add(entity, false); }

    /** Adds a new entity, or one read back from disk, unless a join listener cancels it. */
    protected boolean add(Entity entity, boolean loadedFromDisk) {
        if (entity.m_213877_() || entities.containsKey(entity.m_19879_())) return false;
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk))) return false;
        entities.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        return true;
    }

    public void forget(Entity entity) {
        entities.remove(entity.m_19879_());
        entitiesByUuid.remove(entity.m_20148_());
    }

    @Nullable
    public Entity m_6815_(int id) { return entities.get(id); }

    public List<Entity> entityList() { return new ArrayList<>(entities.values()); }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }

    @Nullable
    public Player m_45930_(Entity from, double range) {
        Player best = null;
        double bestDistance = range * range;
        for (Entity entity : entities.values()) {
            // Spectators are not skipped, and a negative range is squared into a positive one; in
            // the game a negative range means no limit and spectators are ignored.
            if (entity instanceof Player player && player.m_6084_() && entity.m_20280_(from) <= bestDistance) {
                best = player;
                bestDistance = entity.m_20280_(from);
            }
        }
        return best;
    }

    public void m_7605_(Entity entity, byte event) { }

    // ---- sounds, particles, explosions ----

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }

    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, power, false, interaction);
    }

    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, power, fire, interaction);
        explosion.explode();
        return explosion;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}
