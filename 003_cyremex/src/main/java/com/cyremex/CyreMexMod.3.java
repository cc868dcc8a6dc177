package com.cyremex;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("tnt_ultra")
public final class CyreMexMod {
    private static final TagKey<Block> TREE_PARTS = TagKey.m_203882_(
            Registries.f_256747_,
            new ResourceLocation("tnt_ultra", "tree_parts"));
    private static final TagKey<Block> PROTECTED_FROM_CARVING = TagKey.m_203882_(
            Registries.f_256747_,
            new ResourceLocation("tnt_ultra", "protected_from_carving"));
    private static final TagKey<Block> LIGHTNING_TARGETS = TagKey.m_203882_(
            Registries.f_256747_,
            new ResourceLocation("tnt_ultra", "lightning_targets"));
    private static final ResourceKey<ConfiguredFeature<?, ?>> PALE_OAK = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("minecraft", "pale_oak"));

    private static final class MiningJob {
        private final long[] positions;
        private int index;

        private MiningJob(BlockPos center) {
            // The set removes overlap between steps and branches so each block is visited once.
            LongOpenHashSet carved = new LongOpenHashSet();
            // Seeded from the packed center position, so the same center always carves the same
            // tunnels.
            Random random = new Random(center.m_121878_() ^ 0x57a17eedL);
            // Five wandering tunnels radiating out from the center
            for (int branch = 0; branch < 5; branch++) {
                double yaw = Math.PI * 2 * branch / 5.0 + random.nextDouble() * 0.45;
                double x = center.m_123341_() + 0.5;
                double y = center.m_123342_() + 0.5;
                double z = center.m_123343_() + 0.5;
                double yawVelocity = 0;
                double pitchVelocity = (random.nextDouble() - 0.5) * 0.08;
                for (int step = 0; step < 76; step++) {
                    yawVelocity = yawVelocity * 0.72 + (random.nextDouble() - 0.5) * 0.24;
                    // Pitch drift is clamped so tunnels never climb or dive faster than 0.16
                    // blocks per step.
                    pitchVelocity = Math.max(-0.16, Math.min(0.16, pitchVelocity * 0.8 + (random.nextDouble() - 0.5) * 0.055));
                    yaw += yawVelocity;
                    x += Math.cos(yaw);
                    z += Math.sin(yaw);
                    y += pitchVelocity;

                    int cx = (int) Math.floor(x);
                    int cy = (int) Math.floor(y);
                    int cz = (int) Math.floor(z);
                    for (int px = -2; px <= 2; px++) {
                        for (int py = -2; py <= 2; py++) {
                            for (int pz = -2; pz <= 2; pz++) {
                                // Squared distance up to 5 carves a rounded blob of radius about
                                // 2.2 around each step.
                                if (px * px + py * py + pz * pz <= 5) {
                                    carved.add(BlockPos.m_121882_(cx + px, cy + py, cz + pz));
                                }
                            }
                        }
                    }
                }
            }
            positions = carved.toLongArray();
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            // Each position costs budget even when skipped, so one call handles at most budget
            // entries.
            while (index < positions.length && budget-- > 0) {
                cursor.m_122188_(positions[index++]);
                if (!level.m_46805_(cursor)) continue;
                BlockState state = level.m_8055_(cursor);
                if (!canCarve(level, cursor, state, true)) continue;
                // Flag 18 updates clients without neighbour updates, so carving does not trigger
                // cascades.
                level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 18);
            }
        }

        private boolean finished() {
            return index >= positions.length;
        }
    }

    private static final class LightningJob {
        private final BlockPos center;
        private final int radius;
        private final ArrayDeque<UUID> mobs = new ArrayDeque<>();
        private final ArrayDeque<BlockPos> rods = new ArrayDeque<>();
        /**
         * Total bolts for the job; finished once it reaches zero.
         */
        private int remaining = 24;
        private int cooldown;
        private int scanX;
        private int scanZ;

        private LightningJob(ServerLevel level, BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            scanX = -radius;
            scanZ = -radius;
            List<UUID> targets = new ArrayList<>();
            for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                    new AABB(center).m_82400_(radius),
                    candidate -> candidate.m_6084_()
                            && !(candidate instanceof Player)
                            && !(candidate instanceof ArmorStand))) {
                targets.add(entity.m_20148_());
            }
            Collections.shuffle(targets);
            mobs.addAll(targets);
        }

        private void process(ServerLevel level) {
            scanRods(level, 64);
            // Strikes come in pairs every sixth call after the cooldown counts down.
            if (cooldown-- > 0) return;
            cooldown = 5;

            // Prefer living mobs, then lightning targets, then a random surface spot in range
            for (int strike = 0; strike < 2 && remaining > 0; strike++) {
                BlockPos target = null;
                // Queued mob ids are consumed even when the mob has died, left range or unloaded,
                // so each is tried once.
                while (!mobs.isEmpty() && target == null) {
                    Entity entity = level.m_8791_(mobs.removeFirst());
                    if (entity instanceof LivingEntity living && living.m_6084_()
                            && living.m_20238_(Vec3.m_82512_(center)) <= radius * radius) {
                        target = living.m_20183_();
                    }
                }
                // Rods are also consumed on use and rechecked, since the block may have changed
                // since the scan.
                while (target == null && !rods.isEmpty()) {
                    BlockPos candidate = rods.removeFirst();
                    if (level.m_8055_(candidate).m_204336_(LIGHTNING_TARGETS)) target = candidate;
                }
                if (target == null) {
                    int x, z;
                    // Rejection sampling keeps the random spot inside the circle rather than the
                    // square.
                    do {
                        x = center.m_123341_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                        z = center.m_123343_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                    } while ((x - center.m_123341_()) * (x - center.m_123341_()) + (z - center.m_123343_()) * (z - center.m_123343_()) > radius * radius);
                    target = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
                }
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    bolt.m_6027_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5);
                    level.m_7967_(bolt);
                }
                remaining--;
            }
        }

        private void scanRods(ServerLevel level, int columns) {
            // Walks the square row by row, up to columns per call, resuming from scanX and scanZ;
            // corners outside the circle are skipped but still advance the scan.
            while (columns-- > 0 && scanX <= radius) {
                int ox = scanX, oz = scanZ;
                if (++scanZ > radius) {
                    scanZ = -radius;
                    scanX++;
                }
                if (ox * ox + oz * oz > radius * radius) continue;
                int x = center.m_123341_() + ox;
                int z = center.m_123343_() + oz;
                BlockPos firstDensity = new BlockPos(x, center.m_123342_(), z);
                if (!level.m_46805_(firstDensity)) continue;
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                // Looks from one above the surface down six blocks and keeps only the highest
                // matching target per column.
                for (int y = top + 1; y >= top - 5; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.m_8055_(pos).m_204336_(LIGHTNING_TARGETS)) {
                        rods.addLast(pos);
                        break;
                    }
                }
            }
        }

        private boolean finished() {
            return remaining <= 0;
        }
    }

    private static final class TreeRemovalJob {
        private final BlockPos center;
        private final int radius;
        private int x;
        private int y;
        private int z;

        private TreeRemovalJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.x = -radius;
            this.y = -radius;
            this.z = -radius;
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            // Advances x, y and z like an odometer before the distance test, so skipped cells
            // still move the scan.
            while (x <= radius && budget-- > 0) {
                int dx = x, dy = y, dz = z;
                if (++z > radius) {
                    z = -radius;
                    if (++y > radius) {
                        y = -radius;
                        x++;
                    }
                }
                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;

                cursor.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                if (!level.m_46805_(cursor)) continue;
                BlockState state = level.m_8055_(cursor);
                // The protected tag overrides the tree tag.
                if (state.m_204336_(TREE_PARTS) && !state.m_204336_(PROTECTED_FROM_CARVING)) {
                    level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 18);
                }
            }
        }

        private boolean finished() {
            return x > radius;
        }
    }

    private static final class ForestJob {
        private final BlockPos center;
        private final ResourceKey<ConfiguredFeature<?, ?>>[] trees;
        private final LongOpenHashSet plantedColumns = new LongOpenHashSet();
        private int planted;
        private int attempts;
        private int lastProgressAttempt;

        private ForestJob(ServerLevel level, BlockPos center) {
            this.center = center.m_7949_();
            // Picks the tree list by substring of the biome path; order matters, since an earlier
            // match wins, and an unregistered biome yields an empty path and falls to the default
            // list.
            String biome = level.m_204166_(center).m_203543_()
                    .map((key) -> key.m_135782_().m_135815_()).orElse("");
            if (biome.contains("mushroom")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195122_,
                        TreeFeatures.f_195121_,
                        TreeFeatures.f_195122_,
                        TreeFeatures.f_195121_ };
            } else if (biome.contains("pale_garden")) {
                trees = new ResourceKey[] { PALE_OAK, PALE_OAK, TreeFeatures.f_195121_ };
            } else if (biome.contains("jungle")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195129_,
                        TreeFeatures.f_195132_,
                        TreeFeatures.f_195131_ };
            } else if (biome.contains("taiga") || biome.contains("pine") || biome.contains("snow")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195127_,
                        TreeFeatures.f_195128_,
                        TreeFeatures.f_195133_,
                        TreeFeatures.f_195134_ };
            } else if (biome.contains("savanna") || biome.contains("badlands")) {
                trees = new ResourceKey[] { TreeFeatures.f_195126_, TreeFeatures.f_195126_, TreeFeatures.f_195130_ };
            } else if (biome.contains("mangrove")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_236762_,
                        TreeFeatures.f_236763_ };
            } else if (biome.contains("swamp")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195137_,
                        TreeFeatures.f_236762_,
                        TreeFeatures.f_236763_ };
            } else if (biome.contains("cherry")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_271469_,
                        TreeFeatures.f_271469_,
                        TreeFeatures.f_195130_ };
            } else if (biome.contains("birch")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195125_,
                        TreeFeatures.f_195135_,
                        TreeFeatures.f_195130_ };
            } else if (biome.contains("dark_forest")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195124_,
                        TreeFeatures.f_195130_,
                        TreeFeatures.f_195122_,
                        TreeFeatures.f_195121_,
                        PALE_OAK };
            } else {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195123_,
                        TreeFeatures.f_195125_,
                        TreeFeatures.f_195130_,
                        TreeFeatures.f_195124_ };
            }
        }

        private void process(ServerLevel level, int successesPerTick) {
            Registry<ConfiguredFeature<?, ?>> features = level.m_9598_()
                    .m_175515_(Registries.f_256911_);
            int successes = 0;
            int burst = 0;
            int plantedThisTick = 0;
            // At most one tree is attempted per call, and the burst counter limits placement tries
            // to four, so a run of rejected columns cannot consume the tick.
            while (successes < successesPerTick
                    && plantedThisTick < 1
                    && planted < 200
                    && burst++ < 4) {
                attempts++;
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                // The search area widens as attempts pile up
                int searchRadius = Math.min(256, 64 + attempts / 500 * 16);
                // Taking the square root of a uniform value spreads points evenly over the ring
                // area instead of bunching them near the center; distance always lies between 6
                // and searchRadius.
                double density = 6 + Math.sqrt(level.f_46441_.m_188500_()) * (searchRadius - 6);
                int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * density);
                int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * density);
                BlockPos firstDensity = new BlockPos(x, center.m_123342_(), z);
                if (!level.m_46805_(firstDensity)) continue;
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos origin = new BlockPos(x, y, z);
                BlockState soil = level.m_8055_(origin.m_7495_());

                if (!level.m_6425_(origin).m_76178_()
                        || !soil.m_60819_().m_76178_()
                        || soil.m_204336_(BlockTags.f_13047_)
                        || soil.m_60713_(Blocks.f_50126_)
                        || soil.m_60713_(Blocks.f_50354_)
                        || soil.m_60713_(Blocks.f_50568_)
                        || soil.m_60713_(Blocks.f_50449_)) continue;

                boolean nearPlantedTree = false;
                for (int dx = -2; dx <= 2 && !nearPlantedTree; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        // Squared distance under 9 checks the 5x5 square minus its corners;
                        // columns are keyed by packed x,z, with no y.
                        if (dx * dx + dz * dz < 9
                                && plantedColumns.contains(ChunkPos.m_45589_(x + dx, z + dz))) {
                            nearPlantedTree = true;
                            break;
                        }
                    }
                }

                // Structure pieces are sampled at the origin and four points 4 blocks out so trees
                // stay clear of buildings.
                if (nearPlantedTree
                        || isNearExistingTree(level, x, z)
                        || hasStructurePiece(level, origin)
                        || hasStructurePiece(level, origin.m_7918_(4, 0, 0))
                        || hasStructurePiece(level, origin.m_7918_(-4, 0, 0))
                        || hasStructurePiece(level, origin.m_7918_(0, 0, 4))
                        || hasStructurePiece(level, origin.m_7918_(0, 0, -4))) continue;

                ResourceKey<ConfiguredFeature<?, ?>> key = trees[level.f_46441_.m_188503_(trees.length)];
                Optional<Holder.Reference<ConfiguredFeature<?, ?>>> holder = features.m_203636_(key);
                // Counted before placement, so a tree that fails to generate still ends this
                // tick's loop.
                plantedThisTick++;
                if (holder.isPresent() && holder.get().m_203334_().m_224953_(level,
                        level.m_7726_().m_8481_(),
                        level.f_46441_,
                        origin)) {
                    planted++;
                    successes++;
                    lastProgressAttempt = attempts;
                    plantedColumns.add(ChunkPos.m_45589_(x, z));
                }
            }
        }

        private boolean hasStructurePiece(ServerLevel level, BlockPos pos) {
            StructureManager structures = level.m_215010_();
            var structureStarts = structures.m_220522_(pos);
            for (Structure structure : structureStarts.keySet()) {
                StructureStart start = structures.m_220494_(pos, structure);
                if (start != null && start.m_73603_() && structures.m_220497_(pos, start)) {
                    return true;
                }
            }
            return false;
        }

        private boolean isNearExistingTree(ServerLevel level, int x, int z) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    int sampleX = x + dx;
                    int sampleZ = z + dz;
                    BlockPos firstDensity = new BlockPos(sampleX, center.m_123342_(), sampleZ);
                    if (!level.m_46805_(firstDensity)) continue;
                    // Minus one reads the block just below the heightmap surface, where a log
                    // would sit when leaves are ignored.
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sampleX, sampleZ) - 1;
                    BlockState state = level.m_8055_(new BlockPos(sampleX, y, sampleZ));
                    if (state.m_204336_(BlockTags.f_13106_)) return true;
                }
            }
            return false;
        }

        /**
         * Stops after 200 trees, 120000 total attempts, or 12000 attempts with no successful
         * placement.
         */
        private boolean finished() {
            return planted >= 200
                    || attempts > 120000
                    || attempts - lastProgressAttempt > 12000;
        }
    }

    private static final class CraterJob {
        private final BlockPos center;
        private final int radius;
        private final int diameter;
        private final BitSet visited;
        private final IntArrayFIFOQueue frontier = new IntArrayFIFOQueue();
        private boolean finished;

        private CraterJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.diameter = radius * 2 + 1;
            // One bit per cell of the (2r+1)^3 cube; the product overflows int once radius exceeds
            // about 640, so radius must stay well below that.
            this.visited = new BitSet(diameter * diameter * diameter);
            enqueue(0, 0, 0);
        }

        private int index(int x, int y, int z) {
            // Packs an offset into one int in 0..diameter^3-1, z varying fastest; for radius 2
            // (diameter 5), offset (0,0,0) maps to (2*5+2)*5+2 = 62.
            return ((x + radius) * diameter + (y + radius)) * diameter + z + radius;
        }

        /**
         * Cells outside the cube are dropped, and each cell is marked visited when queued rather
         * than when processed, so it enters the frontier at most once.
         */
        private void enqueue(int x, int y, int z) {
            if (x < -radius || x > radius || y < -radius || y > radius
                    || z < -radius || z > radius) return;
            int index = index(x, y, z);
            if (visited.get(index)) return;
            visited.set(index);
            frontier.enqueue(index);
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            int carved = 0;
            int visitedThisTick = 0;
            int visitLimit = Math.max(128, budget * 4);
            int radiusSq = radius * radius;

            // Flood fill outward from the center
            while (!frontier.isEmpty() && carved < budget && visitedThisTick++ < visitLimit) {
                int encoded = frontier.dequeueInt();
                // The index is decoded in the reverse order index() packs it: z is the
                // fastest-varying digit, then y, then x, each shifted back by radius into
                // -radius..radius.
                int z = encoded % diameter - radius;
                encoded /= diameter;
                int y = encoded % diameter - radius;
                int x = encoded / diameter - radius;
                // Neighbours are queued before the distance test, so the fill keeps spreading past
                // cells that are skipped by roughness or protection and can reach the whole cube.
                enqueue(x + 1, y, z);
                enqueue(x - 1, y, z);
                enqueue(x, y + 1, z);
                enqueue(x, y - 1, z);
                enqueue(x, y, z + 1);
                enqueue(x, y, z - 1);

                int squaredDistance = x * x + y * y + z * z;
                // Position hash roughens the crater's edge
                long hash = (center.m_123341_() + x) * 73428767L
                        ^ (center.m_123342_() + y) * 912931L
                        ^ (center.m_123343_() + z) * 438289L;
                hash ^= hash >>> 13;
                hash *= 1274126177L;
                hash ^= hash >>> 16;
                // Scales the allowed squared radius by 0.78 to 1.22 per cell; with radius 10 a
                // cell is kept when its squared distance is at most between 78 and 122.
                double edgeRoughness = 0.78 + ((hash & 1023) / 1023.0) * 0.44;
                if (squaredDistance > radiusSq * edgeRoughness) continue;

                cursor.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                if (!level.m_46805_(cursor)) continue;
                BlockState state = level.m_8055_(cursor);
                if (!canCarve(level, cursor, state, false)) continue;
                level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 18);
                carved++;
            }
            // Only an empty frontier ends the job; hitting either per-tick cap leaves it running.
            if (frontier.isEmpty()) finished = true;
        }

        private boolean finished() {
            return finished;
        }
    }

    static final class DescribedBlockItem extends BlockItem {
        DescribedBlockItem(Block block, Item.Properties properties) {
            super(block, properties);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag context) {
            // The tooltip key is the item's description id plus ".tooltip".
            tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        }
    }
}
