package com.cyremex;
import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("tnt_ultra")
public final class CyreMexMod {
    private static final TagKey<Item> SCRAGBIRD_TAMING_ITEMS = TagKey.m_203882_(
            Registries.f_256913_,
            new ResourceLocation("tnt_ultra", "scragbird_taming_items")
    );
    public static final RegistryObject<MobEffect> PIE_COUNTDOWN = EFFECTS.register(
            "pie_countdown", PieCountdownEffect::new
    );
    public static final RegistryObject<MobEffect> CAKE_COUNTDOWN = EFFECTS.register(
            "cake_countdown", PieCountdownEffect::new
    );

    private static void applyLethalCountdown(LivingEntity eater) {
        // 20 * 60 ticks is one minute at twenty ticks per second before the countdown effect
        // detonates.
        eater.m_7292_(new MobEffectInstance(PIE_COUNTDOWN.get(), 20 * 60));
    }

    static final class ExplosivePieItem extends Item {
        ExplosivePieItem(Properties properties) {
            super(properties);
        }

        @Override
        public String m_5524_() {
            return Items.f_42687_.m_5524_();
        }

        @Override
        public ItemStack m_5922_(
                ItemStack stack,
                Level level,
                LivingEntity eater
        ) {
            ItemStack result = super.m_5922_(stack, level, eater);
            // Applied only on the server, after the parent has finished eating and has produced
            // the resulting stack.
            if (!level.f_46443_) {
                applyLethalCountdown(eater);
            }
            return result;
        }
    }

    static final class ExplosiveCakeItem extends BlockItem {
        ExplosiveCakeItem(Block block, Properties properties) {
            super(block, properties);
        }

        @Override
        public String m_5524_() {
            return Items.f_42502_.m_5524_();
        }
    }

    static final class ExplosiveCakeBlock extends CakeBlock {
        ExplosiveCakeBlock() {
            super(BlockBehaviour.Properties.m_60926_(Blocks.f_50145_));
        }

        @Override
        public String m_7705_() {
            return Blocks.f_50145_.m_7705_();
        }

        @Override
        public InteractionResult m_6227_(
                BlockState state,
                Level level,
                BlockPos pos,
                Player player,
                InteractionHand hand,
                BlockHitResult hit
        ) {
            InteractionResult result = super.m_6227_(
                    state, level, pos, player, hand, hit
            );
            if (!level.f_46443_ && result.m_19077_()) {
                // The countdown is applied only on the server and only when the parent cake
                // interaction reports success, so a refused bite does not start it.
                player.m_7292_(new MobEffectInstance(CAKE_COUNTDOWN.get(), 20 * 60));
            }
            return result;
        }
    }

    static final class PieCountdownEffect extends MobEffect {
        PieCountdownEffect() {
            super(MobEffectCategory.HARMFUL, 0xD78B32);
        }

        // Only fires on the last tick of the effect.
        @Override
        public boolean m_6584_(int duration, int amplifier) {
            return duration == 1;
        }

        @Override
        public void m_6742_(LivingEntity eater, int amplifier) {
            // The explosion uses interaction NONE, so terrain is left intact; a player who
            // survives the blast is then hit with Float.MAX_VALUE generic damage so the countdown
            // is always lethal for players.
            if (!eater.m_9236_().f_46443_ && eater.m_6084_()) {
                eater.m_9236_().m_255391_(
                        eater,
                        eater.m_20185_(),
                        eater.m_20227_(0.5D),
                        eater.m_20189_(),
                        3.0F,
                        false,
                        Level.ExplosionInteraction.NONE
                );
                // Re-checks m_6084_ because the blast itself may already have killed the eater.
                if (eater instanceof Player && eater.m_6084_()) {
                    eater.m_6469_(eater.m_269291_().m_287172_(), Float.MAX_VALUE);
                }
            }
        }
    }

    static final class MineBlock extends PressurePlateBlock {
        MineBlock() {
            super(
                    Sensitivity.EVERYTHING,
                    BlockBehaviour.Properties.m_284310_()
                            .m_60978_(0.5F)
                            .m_60918_(SoundType.f_56743_)
                            .m_60910_(),
                    BlockSetType.f_271479_
            );
        }

        private void detonate(Level level, BlockPos pos, Entity entity) {
            if (
                    !level.f_46443_
                            && entity instanceof LivingEntity
                            && level.m_8055_(pos).m_60734_() instanceof MineBlock
            ) {
                // The block is removed before the explosion so the blast cannot hit the mine again
                // and trigger re-entry.
                level.m_7471_(pos, false);
                level.m_255391_(
                        null,
                        pos.m_123341_() + 0.5D,
                        pos.m_123342_() + 0.1D,
                        pos.m_123343_() + 0.5D,
                        4.0F,
                        false,
                        Level.ExplosionInteraction.NONE
                );
            }
        }

        @Override
        public void m_7892_(
                BlockState state,
                Level level,
                BlockPos pos,
                Entity entity
        ) {
            detonate(level, pos, entity);
            // The parent pressure-plate logic runs only while the mine still exists; after a
            // detonation the position no longer holds this block.
            if (level.m_8055_(pos).m_60734_() instanceof MineBlock) {
                super.m_7892_(state, level, pos, entity);
            }
        }

        @Override
        public void m_141947_(
                Level level,
                BlockPos pos,
                BlockState state,
                Entity entity
        ) {
            detonate(level, pos, entity);
            if (level.m_8055_(pos).m_60734_() instanceof MineBlock) {
                super.m_141947_(level, pos, state, entity);
            }
        }
    }

    static final class ScragbirdEntity extends Chicken {
        private int explosionCooldown;
        private boolean ownExplosion;
        private boolean orderedToSit;
        @Nullable
        private UUID ownerUUID;
        float flap;
        float oFlap;
        float flapSpeed;
        float oFlapSpeed;
        float flapping = 1.0F;

        ScragbirdEntity(EntityType<? extends ScragbirdEntity> type, Level level) {
            super(type, level);
        }

        public static AttributeSupplier.Builder m_28263_() {
            return Mob.m_21552_()
                    .m_22268_(Attributes.f_22276_, 18.0D)
                    .m_22268_(Attributes.f_22279_, 0.27D)
                    .m_22268_(Attributes.f_22281_, 2.0D)
                    .m_22268_(Attributes.f_22277_, 16.0D);
        }

        static boolean canSpawn(
                EntityType<ScragbirdEntity> type,
                ServerLevelAccessor level,
                MobSpawnType reason,
                BlockPos pos,
                RandomSource random
        ) {
            BlockPos ground = pos.m_7495_();
            // Natural spawns are refused when four or more untamed birds are within 96 blocks;
            // tamed birds do not count toward this cap.
            if (
                    reason == MobSpawnType.NATURAL
                            && level instanceof ServerLevel server
                            && server.m_6443_(
                            ScragbirdEntity.class,
                            new AABB(pos).m_82400_(96.0D),
                            bird -> !bird.isTame()
                    ).size() >= 4
            ) {
                return false;
            }
            // Requires a solid top face below, two air blocks for the body and a light level above
            // 7 at the spawn position.
            return level.m_8055_(ground).m_60783_(level, ground, Direction.UP)
                    && level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7494_()).m_60795_()
                    && level.m_46803_(pos) > 7;
        }

        @Override
        protected void m_8099_() {
            this.f_21345_.m_25352_(0, new FloatGoal(this));
            this.f_21345_.m_25352_(1, new CockikazeSitGoal(this));
            this.f_21345_.m_25352_(1, new PanicGoal(this, 1.4D));
            this.f_21345_.m_25352_(2, new FleePlayerGoal(this));
            this.f_21345_.m_25352_(3, new BreedGoal(this, 1.0D));
            this.f_21345_.m_25352_(3, new TemptGoal(
                    this,
                    1.0D,
                    Ingredient.m_204132_(SCRAGBIRD_TAMING_ITEMS),
                    false
            ));
            this.f_21345_.m_25352_(4, new WildExplodeGoal(this));
            this.f_21345_.m_25352_(4, new CockikazeFollowOwnerGoal(this));
            this.f_21345_.m_25352_(5, new FollowParentGoal(this, 1.1D));
            this.f_21345_.m_25352_(
                    6,
                    new WaterAvoidingRandomStrollGoal(this, 1.0D)
            );
            this.f_21345_.m_25352_(7, new LookAtPlayerGoal(
                    this,
                    Player.class,
                    6.0F
            ));
            this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            if (this.explosionCooldown > 0) {
                this.explosionCooldown--;
            }
            // Client side only spawns a particle every 40 ticks and returns early; cooldown still
            // counts down on both sides, but targeting and detonation run only on the server.
            if (this.m_9236_().f_46443_) {
                if (this.f_19797_ % 40 == 0) {
                    this.m_9236_().m_7106_(
                            ParticleTypes.f_175834_,
                            this.m_20185_(),
                            this.m_20186_() + 0.55D,
                            this.m_20189_(),
                            (this.f_19796_.m_188500_() - 0.5D) * 0.02D,
                            0.025D,
                            (this.f_19796_.m_188500_() - 0.5D) * 0.02D
                    );
                }
                return;
            }
            // A tame bird drops any player target, so it never detonates on a player through this
            // path.
            if (this.isTame() && this.m_5448_() instanceof Player) {
                this.m_6710_(null);
            }
            LivingEntity target = this.m_5448_();
            if (
                    target != null
                            && target.m_6084_()
                            && this.m_20280_(target) <= 6.25D
                            && this.explosionCooldown <= 0
            ) {
                this.explodeAndSurvive();
            }
        }

        @Override
        public void m_8107_() {
            super.m_8107_();
            this.oFlap = this.flap;
            this.oFlapSpeed = this.flapSpeed;
            // Flap speed grows by 1.2 per tick in the air and shrinks by 0.3 per tick on the
            // ground, then is clamped to 0..1.
            this.flapSpeed += (this.m_20096_() ? -1.0F : 4.0F) * 0.3F;
            this.flapSpeed = Mth.m_14036_(this.flapSpeed, 0.0F, 1.0F);
            if (!this.m_20096_() && this.flapping < 1.0F) {
                this.flapping = 1.0F;
            }
            this.flapping *= 0.9F;
            this.flap += this.flapping * 2.0F;
        }

        float getFlap(float partial) {
            return Mth.m_14179_(partial, this.oFlap, this.flap);
        }

        @Override
        public boolean m_142535_(
                float distance,
                float multiplier,
                DamageSource source
        ) {
            // Returning false means the bird never takes fall damage.
            return false;
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            // Falls back to the older "Owner" / "Sitting" keys.
            this.ownerUUID = tag.m_128403_("CockikazeOwner")
                    ? tag.m_128342_("CockikazeOwner")
                    : tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
            // m_128441_ is used rather than a typed check, so any tag stored under
            // CockikazeSitting takes precedence over Sitting.
            this.orderedToSit = tag.m_128441_("CockikazeSitting")
                    ? tag.m_128471_("CockikazeSitting")
                    : tag.m_128471_("Sitting");
            this.explosionCooldown = tag.m_128451_("ExplosionCooldown");
            AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
            // Resets a stored movement speed to 0.27 on load so saved entities match the current
            // attribute default.
            if (speed != null && speed.m_22115_() != 0.27D) {
                speed.m_22100_(0.27D);
            }
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            if (this.ownerUUID != null) {
                tag.m_128362_("CockikazeOwner", this.ownerUUID);
            }
            tag.m_128379_("CockikazeSitting", this.orderedToSit);
            tag.m_128405_("ExplosionCooldown", this.explosionCooldown);
        }

        boolean isTame() {
            return this.ownerUUID != null;
        }

        void tame(Player player) {
            this.ownerUUID = player.m_20148_();
            this.orderedToSit = false;
        }

        boolean isOwnedBy(Player player) {
            return this.ownerUUID != null
                    && this.ownerUUID.equals(player.m_20148_());
        }

        void setOrderedToSit(boolean sit) {
            this.orderedToSit = sit;
            if (sit) {
                this.m_21573_().m_26573_();
            }
        }

        boolean isOrderedToSit() {
            return this.orderedToSit;
        }

        @Nullable
        LivingEntity getOwner() {
            return this.ownerUUID != null
                    && this.m_9236_() instanceof ServerLevel server
                    && server.m_8791_(this.ownerUUID)
                    instanceof LivingEntity living
                    ? living
                    : null;
        }

        private void explodeAndSurvive() {
            this.ownExplosion = true;
            Level.ExplosionInteraction interaction =
                    ForgeEventFactory.getMobGriefingEvent(this.m_9236_(), this)
                            ? Level.ExplosionInteraction.MOB
                            : Level.ExplosionInteraction.NONE;
            // The owner is kept invulnerable for the duration of the blast.
            LivingEntity owner = this.isTame() ? this.getOwner() : null;
            // The prior state is captured before forcing invulnerability on; it is read only when
            // an owner was actually resolved.
            boolean ownerWasInvulnerable =
                    owner != null && owner.m_20147_();
            if (owner != null) {
                owner.m_20331_(true);
            }
            try {
                // The blast is centred 0.35 blocks above the bird's feet with power 3.4, and block
                // damage follows the mob-griefing result computed above: MOB when griefing is
                // allowed, NONE otherwise.
                this.m_9236_().m_254849_(
                        this,
                        this.m_20185_(),
                        this.m_20186_() + 0.35D,
                        this.m_20189_(),
                        3.4F,
                        interaction
                );
            } finally {
                // Restores the owner's earlier invulnerability state rather than clearing it, so
                // an owner who was already invulnerable before the blast stays that way.
                if (owner != null) {
                    owner.m_20331_(ownerWasInvulnerable);
                }
                // The flag is cleared in finally so that a throwing explosion call cannot leave
                // the bird permanently immune to explosion damage through the m_6469_ override
                // below.
                this.ownExplosion = false;
            }
            // Sixty ticks of cooldown, three seconds at twenty ticks per second, during which
            // m_8119_ will not trigger another blast and WildExplodeGoal will not start or
            // continue.
            this.explosionCooldown = 60;
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_5634_(4.0F);
            // Scales current motion to a fifth so the bird is not flung far by its own explosion.
            this.m_20256_(this.m_20184_().m_82490_(0.2D));
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // Ignores explosion damage while its own blast is going off.
            if (
                    this.ownExplosion
                            && source.m_269533_(DamageTypeTags.f_268415_)
            ) {
                return false;
            }
            return super.m_6469_(source, amount);
        }

        @Override
        public InteractionResult m_6071_(
                Player player,
                InteractionHand hand
        ) {
            ItemStack stack = player.m_21120_(hand);
            boolean taming = isTamingItem(stack);
            // Taming needs an untamed bird, a taming-tag item and sneaking; one item is consumed
            // on every attempt except in creative.
            if (!this.isTame() && taming && player.m_6144_()) {
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                if (!this.m_9236_().f_46443_) {
                    // Roughly a one-in-three chance per attempt; entity event 7 signals success to
                    // clients and event 6 signals failure.
                    if (this.f_19796_.m_188503_(3) == 0) {
                        this.tame(player);
                        this.setOrderedToSit(false);
                        this.m_9236_().m_7605_(this, (byte) 7);
                    } else {
                        this.m_9236_().m_7605_(this, (byte) 6);
                    }
                }
                // Returns success on the client and consume on the server for each handled branch.
                return InteractionResult.m_19078_(
                        this.m_9236_().f_46443_
                );
            }
            // The owner heals the bird by 4 using a taming item, but only while it is below max
            // health, so no item is consumed at full health.
            if (
                    this.isTame()
                            && this.isOwnedBy(player)
                            && taming
                            && this.m_21223_() < this.m_21233_()
            ) {
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                this.m_5634_(4.0F);
                return InteractionResult.m_19078_(
                        this.m_9236_().f_46443_
                );
            }
            // This is reached only when the earlier branches did not apply, so sneaking with a
            // taming item at full health still toggles sitting.
            if (
                    this.isTame()
                            && this.isOwnedBy(player)
                            && player.m_6144_()
            ) {
                if (!this.m_9236_().f_46443_) {
                    this.setOrderedToSit(!this.isOrderedToSit());
                }
                return InteractionResult.m_19078_(
                        this.m_9236_().f_46443_
                );
            }
            return super.m_6071_(player, hand);
        }

        private static boolean isTamingItem(ItemStack stack) {
            return stack.m_204117_(SCRAGBIRD_TAMING_ITEMS);
        }

        @Override
        public boolean m_6898_(ItemStack stack) {
            return isTamingItem(stack);
        }

        @Override
        @Nullable
        public Chicken m_142606_(
                ServerLevel level,
                AgeableMob mate
        ) {
            // Offspring are always created as a new untamed bird, whatever the parents' ownership.
            return SCRAGBIRD.get().m_20615_(level);
        }

        @Override
        @Nullable
        protected SoundEvent m_7515_() {
            return SoundEvents.f_11750_;
        }

        @Override
        protected SoundEvent m_7975_(DamageSource source) {
            return SoundEvents.f_11753_;
        }

        @Override
        protected SoundEvent m_5592_() {
            return SoundEvents.f_11751_;
        }

        private static final class WildExplodeGoal extends Goal {
            private final ScragbirdEntity bird;
            private int nextScan;
            private int nextPath;

            private WildExplodeGoal(ScragbirdEntity bird) {
                this.bird = bird;
                this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
            }

            @Override
            public boolean m_8036_() {
                if (
                        this.bird.explosionCooldown > 0
                                || this.bird.isOrderedToSit()
                ) {
                    return false;
                }
                LivingEntity current = this.bird.m_5448_();
                if (this.valid(current)) {
                    return true;
                }
                if (
                        this.bird.f_19797_ < this.nextScan
                                || !(this.bird.m_9236_() instanceof ServerLevel server)
                ) {
                    return false;
                }
                // The next scan comes 40 to 60 ticks later because m_188503_(21) yields 0 to 20,
                // spreading scans across birds.
                this.nextScan = this.bird.f_19797_
                        + 40
                        + this.bird.f_19796_.m_188503_(21);
                LivingEntity nearest = null;
                // 256 is 16 squared, matching the 16-block inflation of the search box, so only
                // targets within 16 blocks win.
                double nearestDistance = 256.0D;
                for (
                        LivingEntity living : server.m_6443_(
                        LivingEntity.class,
                        this.bird.m_20191_().m_82400_(16.0D),
                        this::valid
                )
                ) {
                    double distance = this.bird.m_20280_(living);
                    if (distance < nearestDistance) {
                        nearest = living;
                        nearestDistance = distance;
                    }
                }
                this.bird.m_6710_(nearest);
                return nearest != null;
            }

            private boolean valid(@Nullable LivingEntity living) {
                // The instanceof Enemy test already rejects null, so the later null check never
                // fails.
                if (!(living instanceof Enemy)) {
                    return false;
                }
                return living != null
                        && living.m_6084_()
                        && living.m_5789_()
                        && !(living instanceof Player)
                        && !(living instanceof ArmorStand)
                        && !(living instanceof ScragbirdEntity)
                        && this.bird.m_6779_(living);
            }

            @Override
            public boolean m_8045_() {
                LivingEntity target = this.bird.m_5448_();
                return !this.bird.isOrderedToSit()
                        && this.bird.explosionCooldown <= 0
                        && this.valid(target)
                        && this.bird.m_20280_(target) <= 400.0D;
            }

            @Override
            public void m_8056_() {
                this.nextPath = 0;
            }

            @Override
            public void m_8037_() {
                LivingEntity target = this.bird.m_5448_();
                if (target == null) {
                    return;
                }
                this.bird.m_21563_().m_24960_(target, 20.0F, 20.0F);
                // Re-paths every 12 ticks instead of every tick; starting at 0 makes the first
                // tick path immediately.
                if (--this.nextPath <= 0) {
                    this.nextPath = 12;
                    this.bird.m_21573_().m_5624_(target, 0.9D);
                }
            }

            @Override
            public void m_8041_() {
                this.bird.m_21573_().m_26573_();
                // Clears the target only when the goal stopped because of a blast, so a target
                // that simply wandered out of range is kept.
                if (this.bird.explosionCooldown > 0) {
                    this.bird.m_6710_(null);
                }
            }
        }

        private static final class CockikazeSitGoal extends Goal {
            private final ScragbirdEntity bird;

            private CockikazeSitGoal(ScragbirdEntity bird) {
                this.bird = bird;
                this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
            }

            @Override
            public boolean m_8036_() {
                return this.bird.isTame() && this.bird.isOrderedToSit();
            }

            @Override
            public boolean m_8045_() {
                return this.m_8036_();
            }

            @Override
            public void m_8056_() {
                this.bird.m_21573_().m_26573_();
                this.bird.m_6710_(null);
            }
        }

        private static final class CockikazeFollowOwnerGoal extends Goal {
            private final ScragbirdEntity bird;
            @Nullable
            private LivingEntity owner;
            private int repath;

            private CockikazeFollowOwnerGoal(ScragbirdEntity bird) {
                this.bird = bird;
                this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
            }

            @Override
            public boolean m_8036_() {
                this.owner = this.bird.getOwner();
                // Starts only beyond 4 blocks (16 squared distance) and with no current target,
                // then keeps following until within 2 blocks (4 squared distance).
                return this.bird.isTame()
                        && !this.bird.isOrderedToSit()
                        && this.owner != null
                        && this.bird.m_20280_(this.owner) > 16.0D
                        && this.bird.m_5448_() == null;
            }

            @Override
            public boolean m_8045_() {
                return this.owner != null
                        && this.owner.m_6084_()
                        && !this.bird.isOrderedToSit()
                        && this.bird.m_5448_() == null
                        && this.bird.m_20280_(this.owner) > 4.0D;
            }

            @Override
            public void m_8037_() {
                if (this.owner == null) {
                    return;
                }
                this.bird.m_21563_().m_24960_(this.owner, 10.0F, 20.0F);
                if (--this.repath <= 0) {
                    this.repath = 10;
                    this.bird.m_21573_().m_5624_(this.owner, 1.0D);
                }
            }

            @Override
            public void m_8041_() {
                this.owner = null;
                this.bird.m_21573_().m_26573_();
            }
        }

        private static final class FleePlayerGoal extends Goal {
            private final ScragbirdEntity bird;
            @Nullable
            private Player player;

            private FleePlayerGoal(ScragbirdEntity bird) {
                this.bird = bird;
                this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
            }

            @Override
            public boolean m_8036_() {
                // Only untamed birds flee; the nearest player within 11 blocks triggers it, but
                // spectators are ignored.
                if (this.bird.isTame()) {
                    return false;
                }
                this.player = this.bird.m_9236_().m_45930_(this.bird, 11.0D);
                return this.player != null && !this.player.m_5833_();
            }

            @Override
            public boolean m_8045_() {
                return this.player != null
                        && !this.bird.isTame()
                        && this.player.m_6084_()
                        && this.bird.m_20280_(this.player) < 196.0D;
            }

            @Override
            public void m_8056_() {
                this.moveAway();
            }

            @Override
            public void m_8037_() {
                // Refreshes the flee path every 16 ticks of the bird's age, not counted from the
                // goal start.
                if (this.bird.f_19797_ % 16 == 0) {
                    this.moveAway();
                }
            }

            private void moveAway() {
                if (this.player == null) {
                    return;
                }
                Vec3 away = this.bird.m_20182_()
                        .m_82546_(this.player.m_20182_());
                // When the bird and player nearly coincide the direction cannot be normalised, so
                // an arbitrary +X direction is used instead.
                if (away.m_82556_() < 0.01D) {
                    away = new Vec3(1.0D, 0.0D, 0.0D);
                }
                Vec3 destination = this.bird.m_20182_()
                        .m_82549_(away.m_82541_().m_82490_(12.0D));
                this.bird.m_21573_().m_26519_(
                        destination.f_82479_,
                        destination.f_82480_,
                        destination.f_82481_,
                        1.05D
                );
            }

            @Override
            public void m_8041_() {
                this.player = null;
            }
        }
    }
}
