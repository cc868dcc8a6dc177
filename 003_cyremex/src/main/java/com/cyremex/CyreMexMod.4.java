package com.cyremex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

@Mod("tnt_ultra")
public final class CyreMexMod {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");

    static class ChargedTntBlock extends TntBlock {
        protected final float power;
        protected final ChargeMode mode;
        protected final int radius;

        ChargedTntBlock(Properties properties, float power, ChargeMode mode, int radius) {
            super(properties);
            this.power = power;
            this.mode = mode;
            this.radius = radius;
        }

        private void prime(Level level, BlockPos pos, LivingEntity igniter) {
            if (!level.f_46443_) {
                ChargedTntEntity entity = new ChargedTntEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, igniter, power, mode, radius, level.m_8055_(pos));
                level.m_7967_(entity);
                level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }

        void triggerRemote(Level level, BlockPos pos, LivingEntity igniter) {
            prime(level, pos, igniter);
            // The block is removed after the entity is primed. This keeps its state available to
            // the prime step, which copies it as the entity's display state.
            level.m_7471_(pos, false);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            // This only fires when the block is newly placed rather than just changing state, and
            // the position is powered. It matches vanilla TNT lighting when placed onto a live
            // redstone signal.
            if (!oldState.m_60713_(state.m_60734_()) && level.m_276867_(pos)) {
                triggerRemote(level, pos, null);
            }
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean movedByPiston) {
            if (level.m_276867_(pos)) {
                triggerRemote(level, pos, null);
            }
        }

        @Override
        public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
            if (!level.f_46443_) {
                ChargedTntEntity entity = new ChargedTntEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, explosion.m_252906_(), power, mode, radius, level.m_8055_(pos));
                // Chain reactions get a shortened, randomised fuse
                int fuse = entity.m_32100_();
                // Chain-primed charges get a fuse between fuse/8 and fuse/8 + fuse/4 - 1 ticks, so
                // a row of charges goes off in a staggered cascade. With the default 80-tick fuse
                // that is 10 to 29 ticks. The random bound is fuse/4, which must stay above zero,
                // so this relies on the fuse being at least 4 ticks; the 10-tick nitro fuse gives
                // 2 to 3 ticks.
                entity.m_32085_(level.f_46441_.m_188503_(fuse / 4) + fuse / 8);
                level.m_7967_(entity);
            }
        }

        @Override
        public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
            // Chicken charges also go off when broken. Breaking with the item that is checked here
            // skips priming, so that charge can be picked up without setting it off.
            if ((mode == ChargeMode.CHICKEN || mode == ChargeMode.EXPLOSIVE_CHICKEN) && !player.m_21205_().m_150930_(Items.f_42574_)) {
                prime(level, pos, player);
            }
            super.m_5707_(level, pos, state, player);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof DetonatorItem detonator) {
                return detonator.link(stack, player, level, pos);
            }
            if (stack.m_41720_() instanceof FlintAndSteelItem || stack.m_41720_() instanceof FireChargeItem) {
                triggerRemote(level, pos, player);
                if (!player.m_7500_()) {
                    if (stack.m_41720_() instanceof FlintAndSteelItem) {
                        stack.m_41622_(1, player, usedBy -> usedBy.m_21190_(hand));
                    } else {
                        stack.m_41774_(1);
                    }
                }
                // Returns success on the client and consume on the server. Durability or a fire
                // charge is only used up when the player is not in creative mode.
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return super.m_6227_(state, level, pos, player, hand, hit);
        }

        @Override
        public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
            // Nitro goes off when any living entity walks onto it. Items and other non-living
            // entities fall through to the default behaviour.
            if (mode == ChargeMode.NITRO && entity instanceof LivingEntity living) {
                triggerRemote(level, pos, living);
            } else {
                super.m_141947_(level, pos, state, entity);
            }
        }

        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            if (mode == ChargeMode.NITRO && entity instanceof LivingEntity living) {
                triggerRemote(level, pos, living);
            } else {
                super.m_7892_(state, level, pos, entity);
            }
        }

        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Nitro has no collision shape, so entities move into the block and trigger the
            // inside-block check below even when they are not stepping on top.
            return mode == ChargeMode.NITRO ? Shapes.m_83040_() : super.m_5939_(state, level, pos, context);
        }

        @Override
        public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity igniter) {
            triggerRemote(level, pos, igniter);
        }
    }

    static final class TunnelTntBlock extends ChargedTntBlock {
        static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

        TunnelTntBlock(Properties properties, ChargeMode mode) {
            super(properties, 0.0F, mode, 0);
            // The default state faces north, so a tunnel block that is not placed by a player
            // still has a facing.
            m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // The tunnel faces the way the placing player looks horizontally, and that direction
            // sets which way the tunnel is dug.
            return this.m_49966_().m_61124_(FACING, context.m_8125_());
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            super.m_7926_(builder);
            builder.m_61104_(FACING);
        }
    }

    static final class ChargedTntEntity extends PrimedTnt {
        private static final EntityDataAccessor<Integer> BLOCK_STATE_ID = SynchedEntityData.m_135353_(ChargedTntEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> MODE_ID = SynchedEntityData.m_135353_(ChargedTntEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Float> NUCLEAR_TARGET_Y = SynchedEntityData.m_135353_(ChargedTntEntity.class, EntityDataSerializers.f_135029_);

        private float power;
        private ChargeMode mode = ChargeMode.BLAST;
        private int radius;
        private double nuclearTargetY;

        ChargedTntEntity(Level level, double x, double y, double z, LivingEntity igniter, float power, ChargeMode mode, int radius, BlockState displayState) {
            super(CyreMexMod.CHARGED_TNT.get(), level);
            this.m_6034_(x, y, z);
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            this.m_20334_(-Math.sin(angle) * 0.02D, 0.2D, -Math.cos(angle) * 0.02D);
            // Nitro has a 10-tick fuse. All other modes use 80 ticks, the same as vanilla TNT.
            this.m_32085_(mode == ChargeMode.NITRO ? 10 : 80);
            // The previous position is set to the spawn point so the first rendered frame does not
            // draw the charge moving in from the origin.
            this.f_19854_ = x;
            this.f_19855_ = y;
            this.f_19856_ = z;
            this.power = power;
            this.mode = mode;
            this.radius = radius;
            // The mode is synced as its ordinal, so reordering the ChargeMode constants changes
            // what clients read for existing ordinals.
            this.f_19804_.m_135381_(MODE_ID, mode.ordinal());
            this.setDisplayState(displayState);
        }

        ChargedTntEntity(net.minecraft.world.entity.EntityType<? extends PrimedTnt> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            // These defaults are what the client sees until the server sends real values: a plain
            // TNT look, blast mode and a target height of zero.
            this.f_19804_.m_135372_(BLOCK_STATE_ID, Block.m_49956_(Blocks.f_50077_.m_49966_()));
            this.f_19804_.m_135372_(MODE_ID, ChargeMode.BLAST.ordinal());
            this.f_19804_.m_135372_(NUCLEAR_TARGET_Y, 0.0F);
        }

        void setDisplayState(BlockState state) {
            this.f_19804_.m_135381_(BLOCK_STATE_ID, Block.m_49956_(state));
        }

        BlockState getDisplayState() {
            return Block.m_49803_(this.f_19804_.m_135370_(BLOCK_STATE_ID));
        }

        void setNuclearTarget(double y) {
            this.nuclearTargetY = y;
            // The target height is stored as a double on the server, but only a float is synced to
            // clients for the fall speed.
            this.f_19804_.m_135381_(NUCLEAR_TARGET_Y, (float) y);
        }

        @Override
        public void m_8119_() {
            // The mode is read from synced entity data, not from the field, because on the client
            // only the synced value is set. Otherwise client and server would move the falling
            // charge differently.
            int ordinal = this.f_19804_.m_135370_(MODE_ID);
            if (ordinal == ChargeMode.NUCLEAR_FALLING.ordinal()) {
                // Glide straight down so that the target height is reached when the fuse runs out
                this.m_20242_(true);
                double targetY = this.f_19804_.m_135370_(NUCLEAR_TARGET_Y);
                // The vertical speed is the remaining height divided by the remaining fuse ticks,
                // so the charge lands at the target height as the fuse ends. Max(1, ...) keeps the
                // last tick from dividing by zero. For example, 60 blocks above the target with 30
                // ticks left gives -2 blocks per tick.
                this.m_20334_(0.0D, (targetY - this.m_20186_()) / Math.max(1, this.m_32100_()), 0.0D);
            }
            super.m_8119_();
        }

        @Override
        protected void m_32103_() {
            BlockPos pos = this.m_20183_();
            if (mode == ChargeMode.NITRO) {
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    DustParticleOptions mist = new DustParticleOptions(new Vector3f(0.12F, 0.95F, 0.08F), 2.0F);
                    serverLevel.m_8767_(mist, this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(), 48, 6.0D, 3.0D, 6.0D, 0.035D);
                }
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), power, Level.ExplosionInteraction.NONE);
            } else if (mode == ChargeMode.FOREST && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueForest(server, pos);
            } else if (mode == ChargeMode.LIGHTNING && this.m_9236_() instanceof ServerLevel server) {
                CyreMexMod.queueLightning(server, pos, radius);
            } else if (mode == ChargeMode.BLIZZARD && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 3.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueBlizzard(server, pos, radius);
            } else if (mode == ChargeMode.FIRE && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_255391_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), power, false, Level.ExplosionInteraction.NONE);
                spreadFire(server, pos, radius);
            } else if ((mode == ChargeMode.TUNNEL_STRAIGHT || mode == ChargeMode.TUNNEL_CROSS) && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 3.0F, Level.ExplosionInteraction.NONE);
                // Only tunnel block states have FACING. If the charge displays any other state,
                // the tunnel falls back to north rather than failing on the property lookup.
                Direction facing = this.getDisplayState().m_61138_(TunnelTntBlock.FACING) ? this.getDisplayState().m_61143_(TunnelTntBlock.FACING) : Direction.NORTH;
                CyreMexMod.queueTunnel(server, pos, facing, mode == ChargeMode.TUNNEL_CROSS);
            } else if (mode == ChargeMode.TREE_REMOVAL && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueTreeRemoval(server, pos, radius);
            } else if ((mode == ChargeMode.CHICKEN || mode == ChargeMode.EXPLOSIVE_CHICKEN) && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 3.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueChickens(server, pos, radius, mode == ChargeMode.EXPLOSIVE_CHICKEN);
            } else if (mode == ChargeMode.TNT_RAIN && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 4.0F, Level.ExplosionInteraction.TNT);
                CyreMexMod.queueTntRain(server, pos, this.m_19749_());
            } else if (mode == ChargeMode.NUCLEAR_CALL && this.m_9236_() instanceof ServerLevel server) {
                CyreMexMod.callNuclearStrike(server, pos, this.getDisplayState(), this.m_19749_());
            } else if (mode == ChargeMode.NUCLEAR_FALLING && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 12.0F, Level.ExplosionInteraction.NONE);
                server.m_8767_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 8, 4.0D, 4.0D, 4.0D, 0.01D);
                server.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), 120, 16.0D, 10.0D, 16.0D, 0.12D);
                CyreMexMod.queueNuclearSphere(server, pos, 64);
                server.m_5594_(null, pos, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 0.35F);
            } else if (mode == ChargeMode.BLACK_HOLE && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueBlackHole(server, pos, this.m_19749_());
            } else if ((mode == ChargeMode.MOB_WARDEN || mode == ChargeMode.MOB_CREEPERS || mode == ChargeMode.MOB_UNDEAD) && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                spawnMobPayload(server, pos, mode);
            } else if ((mode == ChargeMode.POISON || mode == ChargeMode.DECAY || mode == ChargeMode.STARVATION) && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                applyStatusPayload(server, pos, radius, mode);
            } else if (mode == ChargeMode.BLAST) {
                if (power >= 10.0F && this.m_9236_() instanceof ServerLevel server) {
                    // For blast charges with power of 10 or more, a small fixed explosion is
                    // combined with a queued crater whose size steps up with power. For example,
                    // power 25 gives a crater size of 19, and power 150 or more gives 42. Weaker
                    // charges take the plain explosion branch below.
                    int craterSize = power >= 150.0F ? 42 : power >= 100.0F ? 37 : power >= 30.0F ? 30 : power >= 20.0F ? 19 : power >= 14.0F ? 13 : 9;
                    this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 6.0F, Level.ExplosionInteraction.NONE);
                    CyreMexMod.queueCrater(server, pos, craterSize);
                } else {
                    this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), power, Level.ExplosionInteraction.TNT);
                }
            } else if (mode == ChargeMode.SPONGE && this.m_9236_() instanceof ServerLevel server) {
                CyreMexMod.queueSponge(server, pos, radius);
            } else if (mode == ChargeMode.MINING && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueMining(server, pos);
            } else if (this.m_9236_() instanceof ServerLevel server) {
                Fluid fluid = mode == ChargeMode.WATER ? Fluids.f_76193_ : Fluids.f_76195_;
                CyreMexMod.queueFluidFill(server, pos, radius, fluid);
            }
        }

        private static void spawnMobPayload(ServerLevel level, BlockPos center, ChargeMode mode) {
            net.minecraft.world.entity.EntityType<?>[] types;
            if (mode == ChargeMode.MOB_WARDEN) {
                types = new net.minecraft.world.entity.EntityType<?>[] { net.minecraft.world.entity.EntityType.f_217015_ };
            } else if (mode == ChargeMode.MOB_CREEPERS) {
                types = new net.minecraft.world.entity.EntityType<?>[] {
                    net.minecraft.world.entity.EntityType.f_20558_,
                    net.minecraft.world.entity.EntityType.f_20558_,
                    net.minecraft.world.entity.EntityType.f_20558_,
                    net.minecraft.world.entity.EntityType.f_20558_
                };
            } else {
                types = new net.minecraft.world.entity.EntityType<?>[] {
                    net.minecraft.world.entity.EntityType.f_20501_,
                    net.minecraft.world.entity.EntityType.f_20501_,
                    net.minecraft.world.entity.EntityType.f_20501_,
                    net.minecraft.world.entity.EntityType.f_20524_,
                    net.minecraft.world.entity.EntityType.f_20524_,
                    net.minecraft.world.entity.EntityType.f_20524_
                };
            }
            for (int i = 0; i < types.length; i++) {
                net.minecraft.world.entity.Entity entity = types[i].m_20615_(level);
                if (entity == null) {
                    continue;
                }
                // Spread the mobs evenly on a circle around the center
                double angle = Math.PI * 2.0D * i / Math.max(1, types.length);
                double spread = types.length == 1 ? 0.0D : 2.0D;
                entity.m_7678_(center.m_123341_() + 0.5D + Math.cos(angle) * spread, center.m_123342_() + 0.2D, center.m_123343_() + 0.5D + Math.sin(angle) * spread, (float) (angle * 180.0D / Math.PI), 0.0F);
                if (entity instanceof Mob mob) {
                    // Mobs spawned here are made persistent, so they do not despawn when players
                    // are far away.
                    mob.m_21530_();
                }
                level.m_7967_(entity);
            }
        }

        private static void applyStatusPayload(ServerLevel level, BlockPos center, int radius, ChargeMode mode) {
            AABB area = new AABB(center).m_82400_(radius);
            if (mode == ChargeMode.STARVATION) {
                // Starvation only affects living players. It empties their food and saturation and
                // adds a 10-second effect. Other entities are left untouched.
                for (Player player : level.m_6443_(Player.class, area, Entity::m_6084_)) {
                    player.m_36324_().m_38705_(0);
                    player.m_36324_().m_38717_(0.0F);
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 1));
                }
                return;
            }
            MobEffect effect = mode == ChargeMode.POISON ? MobEffects.f_19614_ : MobEffects.f_19615_;
            // Poison lasts 30 seconds and the other status effect 20 seconds, both at amplifier 1,
            // which is level II.
            int duration = mode == ChargeMode.POISON ? 600 : 400;
            for (LivingEntity living : level.m_6443_(LivingEntity.class, area, Entity::m_6084_)) {
                living.m_7292_(new MobEffectInstance(effect, duration, 1));
            }
        }

        private static void spreadFire(ServerLevel level, BlockPos center, int radius) {
            // At most radius² random columns are tried, capped at 120, and points outside the
            // circle are skipped. Radius 5 gives 25 tries; radius 0 gives none.
            for (int i = 0; i < radius * radius && i < 120; i++) {
                int x = center.m_123341_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                int z = center.m_123343_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                if ((x - center.m_123341_()) * (x - center.m_123341_()) + (z - center.m_123343_()) * (z - center.m_123343_()) > radius * radius) {
                    continue;
                }
                // Fire is placed on the highest motion-blocking surface, and only where that spot
                // is air and fire can survive there.
                int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
                BlockPos firePos = new BlockPos(x, y, z);
                if (level.m_8055_(firePos).m_60795_() && Blocks.f_50083_.m_49966_().m_60710_(level, firePos)) {
                    level.m_7731_(firePos, Blocks.f_50083_.m_49966_(), 2);
                }
            }
            // Every living entity in the box around the center burns for 10 seconds. This uses the
            // full square box rather than the circle used for the fire blocks.
            for (LivingEntity living : level.m_45976_(LivingEntity.class, new AABB(center).m_82400_(radius))) {
                living.m_20254_(10);
            }
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128350_("Power", power);
            tag.m_128359_("Mode", mode.name());
            tag.m_128405_("Radius", radius);
            tag.m_128347_("NuclearTargetY", nuclearTargetY);
            // The display state is saved as its numeric block-state ID, not by name.
            tag.m_128405_("DisplayState", this.f_19804_.m_135370_(BLOCK_STATE_ID));
        }

    }

}
