package com.cyremex;

import java.util.function.Supplier;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

@Mod("tnt_ultra")
public final class CyreMexMod {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");

    public static final RegistryObject<Item> DYNAMITE = CyreMexMod.ITEMS.register("dynamite",
            () -> new ThrowableExplosiveItem(ExplosiveKind.DYNAMITE, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> MOLOTOV = CyreMexMod.ITEMS.register("molotov",
            () -> new ThrowableExplosiveItem(ExplosiveKind.MOLOTOV, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> NAPALM = CyreMexMod.ITEMS.register("napalm",
            () -> new ThrowableExplosiveItem(ExplosiveKind.NAPALM, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> FLARE = CyreMexMod.ITEMS.register("airstrike_flare",
            () -> new ThrowableExplosiveItem(ExplosiveKind.FLARE, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> MORTAR_SHELL = CyreMexMod.ITEMS.register("mortar_shell",
            () -> new DescribedItem(new Item.Properties().m_41487_(32)));
    public static final RegistryObject<Item> NAPALM_SHELL = CyreMexMod.ITEMS.register("napalm_shell",
            () -> new DescribedItem(new Item.Properties().m_41487_(32)));

    static final class TunnelTntBlock extends ChargedTntBlock {
        static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

        TunnelTntBlock(BlockBehaviour.Properties properties, ChargeMode mode) {
            super(properties, 0.0F, mode, 0);
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return this.m_49966_().m_61124_(FACING, context.m_8125_());
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            super.m_7926_(builder);
            builder.m_61104_(FACING);
        }
    }

    static final class LauncherControlEntity extends Entity implements PlayerRideableJumping {
        private static final EntityDataAccessor<Boolean> MORTAR = SynchedEntityData.m_135353_(
                LauncherControlEntity.class, EntityDataSerializers.f_135035_);
        private static final DustParticleOptions BLUE_ARC =
                new DustParticleOptions(new Vector3f(0.08F, 0.42F, 1.0F), 0.85F);
        private int fireCooldown;
        private int idleTicks;
        private ItemStack loadedAmmo = ItemStack.f_41583_;

        LauncherControlEntity(EntityType<? extends LauncherControlEntity> type, Level level) {
            super(type, level);
            this.f_19794_ = true;
            this.m_20242_(true);
        }

        LauncherControlEntity(ServerLevel level, BlockPos pos, boolean mortar) {
            this(LAUNCHER_CONTROL.get(), level);
            this.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.05, pos.m_123343_() + 0.5);
            this.f_19804_.m_135381_(MORTAR, mortar);
        }

        boolean isMortar() { return this.f_19804_.m_135370_(MORTAR); }
        @Override protected void m_8097_() { this.f_19804_.m_135372_(MORTAR, false); }
        @Override protected void m_7378_(CompoundTag tag) {
            this.f_19804_.m_135381_(MORTAR, tag.m_128471_("Mortar"));
            if (tag.m_128441_("LoadedAmmo")) loadedAmmo = ItemStack.m_41712_(tag.m_128469_("LoadedAmmo"));
        }
        @Override protected void m_7380_(CompoundTag tag) {
            tag.m_128379_("Mortar", this.isMortar());
            if (!loadedAmmo.m_41619_()) tag.m_128365_("LoadedAmmo", loadedAmmo.m_41739_(new CompoundTag()));
        }

        @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
        @Override public boolean m_6087_() { return false; }
        /**
         * Only one passenger is ever accepted.
         */
        @Override protected boolean m_7310_(Entity entity) { return this.m_20197_().isEmpty(); }
        @Override public double m_6048_() { return 0.45; }
        @Override protected void m_19956_(Entity entity, Entity.MoveFunction function) {
            if (!this.m_20363_(entity)) return;
            // The seat is 0.72 blocks behind the barrel along the current yaw, and it rotates with
            // the launcher.
            Vec3 seat = Vec3.m_82498_(0.0F, this.m_146908_()).m_82490_(-0.72);
            function.m_20372_(entity, this.m_20185_() + seat.f_82479_, this.m_20186_() + this.m_6048_(), this.m_20189_() + seat.f_82481_);
        }

        @Override public void m_8119_() {
            super.m_8119_();
            this.m_20256_(Vec3.f_82478_);
            // The cooldown counts down on both sides before the client early-return, so client
            // prediction of the cooldown stays in step with the server.
            if (fireCooldown > 0) fireCooldown--;
            if (this.m_9236_().f_46443_) return;
            BlockPos pos = this.m_20183_();
            BlockState state = this.m_9236_().m_8055_(pos);
            // A launcher is tied to the block at its own position; a mortar entity needs a
            // MortarBlock and a cannon entity a CannonBlock, otherwise it removes itself.
            boolean validMount = this.isMortar() ? state.m_60734_() instanceof MortarBlock : state.m_60734_() instanceof CannonBlock;
            if (!validMount) {
                // When the mount block is broken or replaced, the loaded stack is dropped as a
                // copy before the field is cleared, so the item survives the entity being
                // discarded on the next line.
                if (!loadedAmmo.m_41619_()) { this.m_19983_(loadedAmmo.m_41777_()); loadedAmmo = ItemStack.f_41583_; }
                this.m_146870_();
                return;
            }
            if (this.m_146895_() instanceof Player driver) {
                idleTicks = 0;
                float pitch = this.isMortar() ? Mth.m_14036_(driver.m_146909_(), -75.0F, -8.0F)
                        : Mth.m_14036_(driver.m_146909_(), -55.0F, 10.0F);
                this.m_146922_(driver.m_146908_());
                this.m_146926_(pitch);
                Direction facing = Direction.m_122364_(driver.m_146908_());
                // Pitch bands map to the block's three elevation states. For a mortar, pitch -60
                // gives 2, -30 gives 1, and -10 gives 0; for a cannon, -40 gives 2, -20 gives 1,
                // and 0 gives 0.
                int elevation = this.isMortar()
                        ? (pitch < -50.0F ? 2 : pitch < -27.0F ? 1 : 0)
                        : (pitch < -31.0F ? 2 : pitch < -14.0F ? 1 : 0);
                if (this.isMortar()) {
                    BlockState next = state.m_61124_(MortarBlock.FACING, facing)
                            .m_61124_(MortarBlock.ELEVATION, elevation);
                    // The block is only rewritten when facing or elevation actually changed; flag
                    // 2 sends the update to clients without neighbour updates.
                    if (next != state) this.m_9236_().m_7731_(pos, next, 2);
                    // Redrawn every 16 ticks, which is under a second, to limit the number of
                    // particle packets.
                    if (this.f_19797_ % 16 == 0) showMortarArc((ServerLevel) this.m_9236_(), driver, pitch);
                } else {
                    BlockState next = state.m_61124_(CannonBlock.FACING, facing)
                            .m_61124_(CannonBlock.ELEVATION, elevation);
                    if (next != state) this.m_9236_().m_7731_(pos, next, 2);
                }
            } else if (loadedAmmo.m_41619_() && fireCooldown <= 0 && ++idleTicks > Integer.MAX_VALUE) {
                this.m_146870_();
            }
        }

        /**
         * Approximates the shell's flight path: it starts 1.15 above the entity plus 0.8 along the
         * aim, with a speed of 2.15 per step, 1% drag and 0.03 gravity each step, for at most 18
         * steps. It stops at the first block collider, and every fourth point is drawn.
         */
        private void showMortarArc(ServerLevel level, Player driver, float pitch) {
            Vec3 velocity = Vec3.m_82498_(pitch, driver.m_146908_()).m_82541_().m_82490_(2.15);
            Vec3 previous = this.m_20182_().m_82520_(0.0, 1.15, 0.0)
                    .m_82549_(velocity.m_82541_().m_82490_(0.8));
            for (int step = 0; step < 18; step++) {
                Vec3 next = previous.m_82549_(velocity);
                BlockHitResult hit = level.m_45547_(new ClipContext(previous, next,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this));
                if (step % 4 == 0) {
                    level.m_8767_(BLUE_ARC, next.f_82479_, next.f_82480_, next.f_82481_,
                            1, 0.0, 0.0, 0.0, 0.0);
                }
                previous = next;
                // The hit point is still drawn when it falls on a multiple of four, because the
                // particle is emitted before the break check.
                if (hit.m_6662_() != HitResult.Type.MISS) break;
                velocity = velocity.m_82490_(0.99).m_82520_(0.0, -0.03, 0.0);
            }
        }

        void fireControlled(Player driver) {
            // The cooldown and the rider check both sit here, so a fire request can only act for
            // the player currently riding this launcher.
            if (fireCooldown > 0 || driver.m_20202_() != this) return;
            if (this.isMortar()) fireMortar(driver);
            else fireCannon(driver);
        }

        void fireStationary() {
            // Stationary firing, for example from a redstone-style trigger, is refused while
            // anyone rides, so controlled and stationary shots cannot both use the same cooldown
            // window.
            if (fireCooldown > 0 || !this.m_20197_().isEmpty()) return;
            if (this.isMortar()) fireMortar(null);
            else fireCannon(null);
        }

        void loadAmmo(Player player, InteractionHand hand) {
            MortarUpgrade.load(this, player, hand);
        }

        void unloadAmmo(Player player) {
            if (loadedAmmo.m_41619_()) {
                player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_empty"), true);
                return;
            }
            ItemStack removed = loadedAmmo;
            loadedAmmo = ItemStack.f_41583_;
            // If the inventory is full, the stack is dropped at the player rather than lost.
            if (!player.m_36356_(removed)) player.m_36176_(removed, false);
            player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_unloaded"), true);
        }

        private void fireMortar(@Nullable Player driver) {
            MortarUpgrade.fire(this, driver);
        }

        private void fireCannon(@Nullable Player driver) {
            // Ammo search order: main hand, then offhand, then the loaded slot. A stationary
            // launcher only uses the loaded slot.
            ItemStack ammo = driver == null ? loadedAmmo : driver.m_21205_();
            TntBlock explosive = cannonTnt(ammo);
            if (driver != null && explosive == null) {
                ammo = driver.m_21206_();
                explosive = cannonTnt(ammo);
            }
            if (explosive == null && !loadedAmmo.m_41619_()) {
                ammo = loadedAmmo;
                explosive = cannonTnt(ammo);
            }
            if (explosive == null) {
                if (driver != null) driver.m_5661_(Component.m_237115_("message.tnt_ultra.cannon_ammo"), true);
                else dryFire();
                return;
            }

            // Reference comparison on purpose: it tells whether the stack came from the launcher's
            // own slot, which is always consumed even for creative drivers, while hand stacks are
            // spared for players with instabuild.
            boolean fromLoaded = ammo == loadedAmmo;
            // The pitch is clamped again to the cannon's range, because the entity pitch may have
            // come from saved data rather than from a driver this tick.
            Vec3 velocity = Vec3.m_82498_(Mth.m_14036_(this.m_146909_(), -55.0F, 10.0F), this.m_146908_()).m_82541_();
            Direction facing = Direction.m_122364_(this.m_146908_());
            BlockState muzzleState = explosive.m_49966_();
            // Only block states with a horizontal FACING property, such as tunnel TNT, are turned
            // to match the barrel, so a directional charge digs the way it was fired.
            if (muzzleState.m_61138_(TunnelTntBlock.FACING)) {
                muzzleState = muzzleState.m_61124_(TunnelTntBlock.FACING, facing);
            }
            Vec3 muzzle = this.m_20182_().m_82520_(0.0, 1.25, 0.0).m_82549_(velocity.m_82490_(1.05));
            if (explosive instanceof ChargedTntBlock charged) {
                ChargedTntEntity tnt = new ChargedTntEntity(this.m_9236_(), muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                        driver, charged.power, charged.mode, charged.radius, muzzleState);
                // A fuse of 100 ticks, about 5 seconds, and a launch speed of 1.9 times the unit
                // aim vector.
                tnt.m_32085_(100);
                tnt.m_20256_(velocity.m_82490_(1.9));
                this.m_9236_().m_7967_(tnt);
            } else {
                fireCompatibleTnt(explosive, muzzle, velocity, driver);
            }
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.8F, 0.58F);
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123755_,
                    muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 12, 0.28, 0.28, 0.28, 0.055);
            if (fromLoaded || driver == null || !driver.m_150110_().f_35937_) {
                ammo.m_41774_(1);
            }
            // Shrinking the loaded stack to zero leaves an empty but distinct ItemStack; swapping
            // in the shared EMPTY constant keeps later identity checks and the save path
            // consistent.
            if (loadedAmmo.m_41619_()) {
                loadedAmmo = ItemStack.f_41583_;
            }
            fireCooldown = 20;
        }

        private void dryFire() {
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11797_, SoundSource.BLOCKS, 1.0F, 1.0F);
            fireCooldown = 8;
        }

        private void fireCompatibleTnt(TntBlock explosive, Vec3 muzzle, Vec3 velocity, @Nullable Player driver) {
            CannonCompatibility.fire(explosive, this.m_9236_(), muzzle, velocity, driver);
        }

        @Nullable
        private static TntBlock cannonTnt(ItemStack stack) {
            return stack.m_41720_() instanceof BlockItem blockItem
                    && blockItem.m_40614_() instanceof TntBlock explosive ? explosive : null;
        }
        @Override public void m_7888_(int strength) {}
        @Override public boolean m_7132_() { return true; }
        @Override public void m_7199_(int strength) {}
        @Override public void m_8012_() {}
    }

    private static final class LauncherFirePacket {
        private final int entityId;
        private LauncherFirePacket(int entityId) { this.entityId = entityId; }
        private static void encode(LauncherFirePacket packet, FriendlyByteBuf buffer) { buffer.m_130130_(packet.entityId); }
        private static LauncherFirePacket decode(FriendlyByteBuf buffer) { return new LauncherFirePacket(buffer.m_130242_()); }
        private static void handle(LauncherFirePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                Player player = context.getSender();
                // The entity id comes from the client, so the handler resolves it on the server
                // thread and only fires if the sender is the controlling passenger.
                if (player != null && player.m_9236_().m_6815_(packet.entityId) instanceof LauncherControlEntity launcher
                        && launcher.m_146895_() == player) {
                    launcher.fireControlled(player);
                }
            });
            // Marked handled right away; the real work runs later through enqueueWork on the main
            // thread.
            context.setPacketHandled(true);
        }
    }

    static final class ThrownExplosiveEntity extends ThrowableItemProjectile {
        private static final EntityDataAccessor<Boolean> FLARE_ARMED = SynchedEntityData.m_135353_(
                ThrownExplosiveEntity.class, EntityDataSerializers.f_135035_);
        private int flareDelay;

        ThrownExplosiveEntity(EntityType<? extends ThrownExplosiveEntity> type, Level level) { super(type, level); }
        ThrownExplosiveEntity(Level level, LivingEntity thrower, Item item) {
            this(THROWN_EXPLOSIVE.get(), level);
            this.m_5602_(thrower);
            this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_());
            this.m_37446_(new ItemStack(item));
        }
        @Override protected Item m_7881_() { return DYNAMITE.get(); }
        @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(FLARE_ARMED, false); }
        private boolean isFlareArmed() { return this.f_19804_.m_135370_(FLARE_ARMED); }
        private void setFlareArmed(boolean armed) { this.f_19804_.m_135381_(FLARE_ARMED, armed); }
        @Override protected void m_6532_(HitResult result) {
            super.m_6532_(result);
            if (this.m_9236_().f_46443_) return;
            // A flare does not explode on impact: the first hit arms it, freezes it in place, and
            // starts a 60 tick countdown. Later hits are ignored while it is armed.
            if (this.m_7846_().m_150930_(FLARE.get())) {
                if (!this.isFlareArmed()) {
                    this.setFlareArmed(true);
                    this.flareDelay = 60;
                    this.m_20256_(Vec3.f_82478_);
                    this.m_20242_(true);
                    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11932_,
                            SoundSource.BLOCKS, 1.0F, 0.75F);
                }
            } else {
                boolean fire = this.m_7846_().m_150930_(NAPALM.get()) || this.m_7846_().m_150930_(NAPALM_SHELL.get());
                boolean fireExplosive = this.m_7846_().m_150930_(MOLOTOV.get()) || fire;
                // Fire items explode with power 0 here and use igniteImpact instead. A mortar
                // shell has power 7.5, or 4 if its persistent data marks it as an airstrike shell;
                // everything else has power 6.
                float power = fireExplosive ? 0.0F
                        : this.m_7846_().m_150930_(MORTAR_SHELL.get())
                        ? this.getPersistentData().m_128471_("CyreMexAirstrikeShell") ? 4.0F : 7.5F : 6.0F;
                if (fireExplosive) igniteImpact((ServerLevel) this.m_9236_(), this.m_20183_(), fire);
                else this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        power, Level.ExplosionInteraction.TNT);
                this.m_146870_();
            }
        }

        @Override public void m_8119_() {
            super.m_8119_();
            // Any thrown explosive, armed flares included, is removed after 600 ticks, which is 30
            // seconds.
            if (this.f_19797_ > 20 * 30) { this.m_146870_(); return; }
            if (!this.isFlareArmed()) return;
            this.m_20256_(Vec3.f_82478_);
            this.m_20242_(true);
            if (!(this.m_9236_() instanceof ServerLevel level)) return;
            if (this.f_19797_ % 12 == 0) {
                level.m_8767_(ParticleTypes.f_123777_,
                        this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 1, 0.08, 0.12, 0.08, 0.015);
                level.m_8767_(ParticleTypes.f_123744_,
                        this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 1, 0.05, 0.05, 0.05, 0.01);
            }
            if (--this.flareDelay <= 0) {
                callAirstrike(level, this.m_20183_());
                this.m_146870_();
            }
        }

        private void callAirstrike(ServerLevel level, BlockPos center) {
            CyreMexMod.queueAirstrike(level, center);
        }

        @Override public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("FlareArmed", this.isFlareArmed());
            tag.m_128405_("FlareDelay", this.flareDelay);
        }

        @Override public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            this.setFlareArmed(tag.m_128471_("FlareArmed"));
            this.flareDelay = tag.m_128451_("FlareDelay");
            // Gravity is switched off again after loading, so a saved armed flare stays hovering
            // instead of falling.
            if (this.isFlareArmed()) this.m_20242_(true);
        }

        private void igniteImpact(ServerLevel level, BlockPos center, boolean napalm) {
            // Napalm covers a radius of 10 and a height of ±4; a molotov covers a radius of 4 and
            // a height of ±2.
            int radius = napalm ? 10 : 4;
            int height = napalm ? 4 : 2;
            level.m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    napalm ? 4.5F : 2.5F, Level.ExplosionInteraction.NONE);
            int attempts = napalm ? 500 : 140;
            int maxFires = napalm ? 60 : 24;
            int placed = 0;
            BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
            // Fire placement is bounded two ways: it stops after the attempt budget or the fire
            // cap, whichever comes first. For napalm that is 500 tries and 60 fires.
            for (int i = 0; i < attempts && placed < maxFires; i++) {
                int x = level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                int z = level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                // Random points in the square are rejected outside the circle, so the fire spreads
                // in a disc of the given radius rather than a square.
                if (x * x + z * z > radius * radius) continue;
                int y = level.f_46441_.m_188503_(height * 2 + 1) - height;
                position.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                // A position needs air, a block that can hold fire, and a random roll below 0.72
                // for napalm or 0.48 otherwise.
                if (level.m_8055_(position).m_60795_()
                        && Blocks.f_50083_.m_49966_().m_60710_(level, position)
                        && level.f_46441_.m_188501_() < (napalm ? 0.72F : 0.48F)) {
                    level.m_7731_(position, Blocks.f_50083_.m_49966_(), 2);
                    placed++;
                }
            }
            // Entities within radius+1 of the centre block are set burning for 22 seconds with
            // napalm, or 10 seconds otherwise.
            for (LivingEntity target : level.m_45976_(LivingEntity.class, new AABB(center)
                    .m_82400_(radius + 1))) {
                target.m_20254_(napalm ? 22 : 10);
            }
            level.m_8767_(ParticleTypes.f_123744_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), napalm ? 80 : 40,
                    radius * 0.7, napalm ? 3.0 : 1.5, radius * 0.7, napalm ? 0.09 : 0.06);
        }
    }
}
