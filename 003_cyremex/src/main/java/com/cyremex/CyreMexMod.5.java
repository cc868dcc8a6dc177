package com.cyremex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("tnt_ultra")
public final class CyreMexMod {
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");

    /**
     * Each level keeps a FIFO of volley jobs; only the head job advances per process call, so
     * volleys at different mortars run one after another, never interleaved. Weak keys let an
     * unloaded level's queue be collected.
     */
    private static final Map<ServerLevel, ArrayDeque<MortarVolleyJob>> MORTAR_VOLLEY_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<AirstrikeJob>> AIRSTRIKE_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<TntRainJob>> TNT_RAIN_JOBS = new WeakHashMap<>();

    public static final RegistryObject<Item> DYNAMITE = ITEMS.register("dynamite",
            () -> new ThrowableExplosiveItem(ExplosiveKind.DYNAMITE, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> MOLOTOV = ITEMS.register("molotov",
            () -> new ThrowableExplosiveItem(ExplosiveKind.MOLOTOV, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> NAPALM = ITEMS.register("napalm",
            () -> new ThrowableExplosiveItem(ExplosiveKind.NAPALM, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> FLARE = ITEMS.register("airstrike_flare",
            () -> new ThrowableExplosiveItem(ExplosiveKind.FLARE, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> MORTAR_SHELL = ITEMS.register("mortar_shell",
            () -> new DescribedItem(new Item.Properties().m_41487_(32)));

    static final class ChargedTntEntity extends PrimedTnt {
        private static final EntityDataAccessor<Integer> BLOCK_STATE_ID =
                SynchedEntityData.m_135353_(ChargedTntEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> MODE_ID =
                SynchedEntityData.m_135353_(ChargedTntEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Float> NUCLEAR_TARGET_Y =
                SynchedEntityData.m_135353_(ChargedTntEntity.class, EntityDataSerializers.f_135029_);
        private float power;
        private ChargeMode mode = ChargeMode.BLAST;
        private int radius;
        private double nuclearTargetY;

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            power = tag.m_128457_("Power");
            radius = tag.m_128451_("Radius");
            // Mode is optional in saved data; without it the field keeps its BLAST default.
            if (tag.m_128441_("Mode")) {
                try {
                    mode = ChargeMode.valueOf(tag.m_128461_("Mode"));
                } catch (IllegalArgumentException ignored) {
                    // Unknown saved mode: fall back to a plain blast with at least vanilla-like power
                    mode = ChargeMode.BLAST;
                    // Falling back to BLAST raises the stored power to at least 4.0 so a charge
                    // saved with a now-unknown mode still explodes.
                    power = Math.max(power, 4.0F);
                }
            }
            // Mode and nuclear target Y are pushed into synced data after loading so clients see
            // the restored values, not the registered defaults.
            f_19804_.m_135381_(MODE_ID, mode.ordinal());
            nuclearTargetY = tag.m_128459_("NuclearTargetY");
            f_19804_.m_135381_(NUCLEAR_TARGET_Y, (float) nuclearTargetY);
            // Display state is only overwritten when present; otherwise the synced value stays at
            // whatever was set before loading.
            if (tag.m_128441_("DisplayState")) f_19804_.m_135381_(BLOCK_STATE_ID, tag.m_128451_("DisplayState"));
        }

    }

    private enum ExplosiveKind { DYNAMITE, MOLOTOV, NAPALM, FLARE }

    @Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
    static final class DeviceCompatibilityEvents {
        private DeviceCompatibilityEvents() {}

        /**
         * Runs on the Forge bus so a detonator can link any block that is TNT, including vanilla
         * TNT, before the block's own use handling.
         */
        @SubscribeEvent
        public static void linkAnyTnt(PlayerInteractEvent.RightClickBlock event) {
            if (!(event.getItemStack().m_41720_() instanceof DetonatorItem detonator)) return;
            if (!(event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof TntBlock)) return;
            detonator.link(event.getItemStack(), event.getEntity(), event.getLevel(), event.getPos());
            event.setCancellationResult(InteractionResult.SUCCESS);
            // Cancelling stops the clicked block (for example igniting TNT) and the item's normal
            // use from also running.
            event.setCanceled(true);
        }
    }

    static final class DetonatorItem extends Item {
        DetonatorItem(Properties properties) { super(properties); }

        InteractionResult link(ItemStack stack, Player player, Level level, BlockPos pos) {
            // Link data is edited server-side only; the client just reports success.
            if (level.f_46443_) return InteractionResult.m_19078_(true);
            CompoundTag root = stack.m_41784_();
            ListTag links = root.m_128437_("Links", 10);
            String dimension = level.m_46472_().m_135782_().toString();

            boolean exists = false;
            for (int i = 0; i < links.size(); i++) {
                CompoundTag link = links.m_128728_(i);
                // A link is a packed position plus dimension id; the same position in another
                // dimension counts as a separate link, and clicking an already linked block adds
                // no duplicate.
                if (link.m_128454_("Pos") == pos.m_121878_() && link.m_128461_("Dimension").equals(dimension)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                CompoundTag link = new CompoundTag();
                link.m_128356_("Pos", pos.m_121878_());
                link.m_128359_("Dimension", dimension);
                links.add(link);
                // Writes the list back, since the list read from the tag may be a fresh one when
                // Links was absent.
                root.m_128365_("Links", links);
            }
            // Drops the single-link keys so only the Links list describes the targets.
            root.m_128473_("LinkedPos");
            root.m_128473_("LinkedDimension");
            player.m_5661_(Component.m_237110_("message.tnt_ultra.linked_count", pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), links.size()), true);
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (!level.f_46443_ && stack.m_41782_()) {
                CompoundTag root = stack.m_41783_();
                ListTag links = root.m_128437_("Links", 10);
                ListTag remaining = new ListTag();
                String currentDimension = level.m_46472_().m_135782_().toString();
                List<Long> queued = new ArrayList<>();
                // Links in other dimensions or unloaded chunks are kept; loaded ones are detonated or dropped
                for (int i = 0; i < links.size(); i++) {
                    CompoundTag link = links.m_128728_(i);
                    if (!link.m_128461_("Dimension").equals(currentDimension)) {
                        remaining.add(link.m_6426_());
                        continue;
                    }
                    BlockPos pos = BlockPos.m_122022_(link.m_128454_("Pos"));
                    if (!level.m_46805_(pos)) remaining.add(link.m_6426_());
                    else if (level.m_8055_(pos).m_60734_() instanceof TntBlock) queued.add(pos.m_121878_());
                }
                root.m_128365_("Links", remaining);
                // Queued positions are packed longs; the player's UUID is passed along as the
                // owner.
                queueRemoteDetonation((ServerLevel) level, queued, player.m_20148_());
                player.m_5661_(Component.m_237110_("message.tnt_ultra.queued_count", queued.size()), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_("item.tnt_ultra.detonator_x.tooltip").m_130940_(ChatFormatting.GRAY));
            int count = stack.m_41782_() ? stack.m_41783_().m_128437_("Links", 10).size() : 0;
            lines.add(Component.m_237110_("item.tnt_ultra.detonator_x.links", count)
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    static final class ThrowableExplosiveItem extends Item {
        private final ExplosiveKind kind;

        ThrowableExplosiveItem(ExplosiveKind kind, Properties properties) {
            super(properties);
            this.kind = kind;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12473_,
                    SoundSource.PLAYERS, kind == ExplosiveKind.NAPALM ? 1.0F : 0.7F,
                    kind == ExplosiveKind.DYNAMITE ? 1.0F : 0.8F);

            if (!level.f_46443_) {
                Item projectileItem = kind == ExplosiveKind.FLARE ? FLARE.get()
                        : kind == ExplosiveKind.NAPALM ? NAPALM.get()
                        : kind == ExplosiveKind.MOLOTOV ? MOLOTOV.get() : DYNAMITE.get();
                ThrownExplosiveEntity projectile = new ThrownExplosiveEntity(level, player, projectileItem);
                // Thrown with speed 1.25 and inaccuracy 0.6, with no added upward angle.
                projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.25F, 0.6F);
                level.m_7967_(projectile);
            }
            // Creative players keep the stack; the eight-tick cooldown applies to everyone.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            player.m_36335_().m_41524_(this, 8);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        }
    }

    static final class DescribedItem extends Item {
        DescribedItem(Properties properties) { super(properties); }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        }
    }

    private static LauncherControlEntity ensureLauncherControl(ServerLevel level, BlockPos pos, boolean mortar) {
        // Searches for an existing seat of the same kind at exactly this position, so repeated use
        // reuses one control entity instead of spawning more.
        LauncherControlEntity control = level.m_6443_(LauncherControlEntity.class,
                        new AABB(pos).m_82400_(1.25), seat -> seat.isMortar() == mortar && seat.m_20183_().equals(pos))
                .stream()
                .findFirst()
                .orElse(null);
        if (control == null) {
            control = new LauncherControlEntity(level, pos, mortar);
            level.m_7967_(control);
        }
        return control;
    }

    private static InteractionResult takeLauncherControl(Level level, BlockPos pos, Player player, boolean mortar) {
        if (!level.f_46443_) {
            LauncherControlEntity control = ensureLauncherControl((ServerLevel) level, pos, mortar);
            // Only one rider per launcher; a second player just gets an occupied message.
            if (control.m_20197_().isEmpty()) {
                player.m_7998_(control, true);
                player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_control"), true);
            } else {
                player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_occupied"), true);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    static final class MortarBlock extends HorizontalDirectionalBlock {
        static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
        /**
         * Elevation is limited to 0..2 and placed mortars start at 1.
         */
        static final IntegerProperty ELEVATION = IntegerProperty.m_61631_("elevation", 0, 2);
        static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
        private static final VoxelShape SHAPE = Block.m_49796_(1.0, 0.0, 1.0, 15.0, 13.0, 15.0);

        MortarBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(3.5F, 8.0F)
                    .m_60918_(SoundType.f_56743_));
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(FACING, Direction.NORTH)
                    .m_61124_(ELEVATION, 1)
                    .m_61124_(POWERED, false));
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(FACING, context.m_8125_());
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING, ELEVATION, POWERED);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult result) {
            return MortarUpgrade.use(state, level, pos, player, hand, result);
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block source,
                                    BlockPos fromPos, boolean moving) {
            boolean signal = level.m_276867_(pos);
            boolean powered = state.m_61143_(POWERED);
            // Nothing happens unless the power state actually changes, so repeated neighbour
            // updates with a steady signal do nothing.
            if (signal == powered) return;
            // Flag 2 sends the change to clients without triggering further neighbour updates.
            level.m_7731_(pos, state.m_61124_(POWERED, signal), 2);
            // Fires only on the rising edge of a redstone signal
            if (signal && !level.f_46443_) {
                ensureLauncherControl((ServerLevel) level, pos, true).fireStationary();
            }
        }
    }

    private static void processMortarVolleys(ServerLevel level) {
        ArrayDeque<MortarVolleyJob> jobs = MORTAR_VOLLEY_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) return;
        MortarVolleyJob job = jobs.peekFirst();
        job.process(level);
        // A job is removed only once finished; an unfinished head blocks later jobs for this
        // level.
        if (job.finished()) jobs.removeFirst();
        // The map entry is dropped when the queue empties so idle levels hold no queue.
        if (jobs.isEmpty()) MORTAR_VOLLEY_JOBS.remove(level);
    }

    private static final class MortarVolleyJob {
        private final BlockPos pos;
        @Nullable private final UUID ownerId;
        private final Item shellItem;
        private final Vec3 velocity;
        private final Direction direction;
        private int remaining = 3;
        private int delay;

        private MortarVolleyJob(BlockPos pos, @Nullable UUID ownerId, Item shellItem, Vec3 velocity, Direction direction) {
            this.pos = pos.m_7949_();
            this.ownerId = ownerId;
            this.shellItem = shellItem;
            this.velocity = velocity;
            this.direction = direction;
        }

        private void process(ServerLevel level) {
            // Post-decrement: a delay of 7 skips seven calls and fires on the eighth. A new job
            // starts with delay 0 and fires on its first call.
            if (delay-- > 0) return;
            // If the mortar block is gone, the rest of the volley is cancelled by zeroing
            // remaining, so the job reports finished and is dequeued.
            if (!(level.m_8055_(pos).m_60734_() instanceof MortarBlock)) {
                remaining = 0;
                return;
            }
            // The owner is looked up by UUID each shot; if it has left or is not living, the shell
            // is built without a thrower and given its item explicitly, since only the thrower
            // constructor takes the item.
            Entity owner = ownerId == null ? null : level.m_8791_(ownerId);
            ThrownExplosiveEntity shell = owner instanceof LivingEntity living
                    ? new ThrownExplosiveEntity(level, living, shellItem)
                    : new ThrownExplosiveEntity(THROWN_EXPLOSIVE.get(), level);
            if (!(owner instanceof LivingEntity)) shell.m_37446_(new ItemStack(shellItem));
            shell.m_6034_(pos.m_123341_() + 0.5 + direction.m_122429_() * 0.8,
                    pos.m_123342_() + 1.15,
                    pos.m_123343_() + 0.5 + direction.m_122431_() * 0.8);
            // Spread the three shots slightly around the aimed direction
            int shot = 3 - remaining;
            shell.m_20256_(velocity.m_82524_((shot - 1) * 0.045F));
            level.m_7967_(shell);
            level.m_5594_(null, pos, SoundEvents.f_11913_, SoundSource.BLOCKS, 1.15F, 0.78F);
            level.m_8767_(ParticleTypes.f_123762_, shell.m_20185_(), shell.m_20186_(), shell.m_20189_(), 8, 0.2, 0.2, 0.2, 0.035);
            remaining--;
            // Seven calls between shots; after the last shot delay is reset to 0 and finished() is
            // already true.
            delay = remaining > 0 ? 7 : 0;
        }

        private boolean finished() { return remaining <= 0; }
    }

    private static void queueAirstrike(ServerLevel level, BlockPos center) {
        // Airstrikes queue per level just like volleys; the sound and marker particle play at
        // queue time, not when shells land.
        AIRSTRIKE_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new AirstrikeJob(center));
        level.m_5594_(null, center, SoundEvents.f_12355_.m_203334_(),
                SoundSource.BLOCKS, 1.6F, 1.25F);
        level.m_8767_(ParticleTypes.f_123747_, center.m_123341_() + 0.5, center.m_123342_() + 1, center.m_123343_() + 0.5,
                1, 0.0, 0.0, 0.0, 0.0);
    }

    private static void processAirstrikes(ServerLevel level) {
        ArrayDeque<AirstrikeJob> jobs = AIRSTRIKE_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) return;
        AirstrikeJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) jobs.removeFirst();
        if (jobs.isEmpty()) AIRSTRIKE_JOBS.remove(level);
    }

    private static final class AirstrikeJob {
        private final BlockPos center;
        private int spawned;
        private int delay;

        private AirstrikeJob(BlockPos center) {
            this.center = center.m_7949_();
        }

        private void process(ServerLevel level) {
            // Each call past the delay spawns one shell; with delay 3 the ten shells arrive one
            // every fourth call.
            if (delay-- > 0) return;
            // Random point in a ring of 4..16 blocks around the center, dropped from above the terrain
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // sqrt of a uniform value spreads points evenly over the ring's area instead of
            // crowding the inner edge; distance ranges from 4 up to 16.
            double distance = 4.0 + Math.sqrt(level.f_46441_.m_188500_()) * 12.0;
            double x = center.m_123341_() + 0.5 + Math.cos(angle) * distance;
            double z = center.m_123343_() + 0.5 + Math.sin(angle) * distance;
            // Drop height is whichever is higher: 30 above the target or 24 above the tallest
            // motion-blocking block at the landing column, so shells start above terrain even when
            // the target is low.
            double y = Math.max(center.m_123342_() + 30,
                    level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z)) + 24);
            ThrownExplosiveEntity shell = new ThrownExplosiveEntity(THROWN_EXPLOSIVE.get(), level);
            shell.m_37446_(new ItemStack(MORTAR_SHELL.get()));
            shell.m_6034_(x, y, z);
            // Tags the shell in persistent data so other handlers can tell airstrike shells from
            // fired mortar shells.
            shell.getPersistentData().m_128379_("CyreMexAirstrikeShell", true);
            // Small random horizontal drift of at most ±0.04 per axis; the fixed -1.1 vertical
            // speed sends the shell straight down fast.
            shell.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.08, -1.1,
                    (level.f_46441_.m_188500_() - 0.5) * 0.08);
            level.m_7967_(shell);
            spawned++;
            delay = 3;
        }

        /**
         * An airstrike is always exactly ten shells.
         */
        private boolean finished() { return spawned >= 10; }
    }

    private static void queueTntRain(ServerLevel level, BlockPos center, @Nullable LivingEntity owner) {
        TNT_RAIN_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>())
                .addLast(new TntRainJob(center, owner == null ? null : owner.m_20148_()));
    }

    private static void processTntRain(ServerLevel level) {
        ArrayDeque<TntRainJob> jobs = TNT_RAIN_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) return;
        TntRainJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) jobs.removeFirst();
        if (jobs.isEmpty()) TNT_RAIN_JOBS.remove(level);
    }

}
