/*
 * Handles a mortar block's use and firing, working through a launcher control entity and a thrown
 * explosive entity that are reached only by reflection. use gets or creates the control entity
 * through ensure, then cycles the volley size, hands control to the player, unloads, or loads ammo
 * through load. fire takes throwables from the player's hands first and otherwise from the
 * control's loaded stack. It launches up to the stored volley size, fanned sideways, as reflected
 * thrown explosives for some items and as tagged Snowballs for the rest. use and fire share the
 * volley size through the control entity's persistent data, and each reflective handle the methods
 * use is null-checked first.
 */
package com.cyremex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Bridges this mortar block to the launcher control entity and thrown explosive that live in
 * CyreMexMod, reaching them by reflection so nothing here links to them at compile time.
 */
public final class MortarUpgrade {
    /**
     * Persistent-data key on the control entity for the volley size; use and fire both treat a
     * stored value outside 1..3 as 1.
     */
    private static final String VOLLEY_KEY = "CyreMexMortarDynamiteVolley";

    /**
     * Reflective handles set once by the static block below; each stays null if its lookup fails,
     * which turns the matching feature into a no-op or a FAIL result.
     */
    private static final Class<?> CONTROL;
    private static final Field LOADED;
    private static final Field COOLDOWN;
    private static final Method ENSURE;
    private static final Method TAKE_CONTROL;
    private static final Method UNLOAD;
    private static final Constructor<?> LEGACY_OWNER_CTOR;
    private static final Constructor<?> LEGACY_EMPTY_CTOR;
    private static final Field LEGACY_TYPE;

    static {
        Class<?> control = null;
        Field loaded = null, cooldown = null, legacyType = null;
        Method ensure = null, take = null, unload = null;
        Constructor<?> legacyOwner = null, legacyEmpty = null;
        // Lookups run in order, so handles found before a failing lookup keep their values and the
        // rest of this group stay null.
        try {
            control = Class.forName("com.cyremex.CyreMexMod$LauncherControlEntity");
            loaded = control.getDeclaredField("loadedAmmo");
            loaded.setAccessible(true);
            cooldown = control.getDeclaredField("fireCooldown");
            cooldown.setAccessible(true);
            Class<?> mod = Class.forName("com.cyremex.CyreMexMod");
            ensure = mod.getDeclaredMethod("ensureLauncherControl", ServerLevel.class, BlockPos.class, boolean.class);
            ensure.setAccessible(true);
            take = mod.getDeclaredMethod("takeLauncherControl", Level.class, BlockPos.class, Player.class, boolean.class);
            take.setAccessible(true);
            unload = control.getDeclaredMethod("unloadAmmo", Player.class);
            unload.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {}
        // A separate try, so a missing thrown explosive class cannot null out the control handles
        // above; only legacyShot uses these three.
        try {
            Class<?> mod = Class.forName("com.cyremex.CyreMexMod");
            Class<?> thrown = Class.forName("com.cyremex.CyreMexMod$ThrownExplosiveEntity");
            legacyOwner = thrown.getDeclaredConstructor(Level.class, LivingEntity.class, Item.class);
            legacyOwner.setAccessible(true);
            legacyEmpty = thrown.getDeclaredConstructor(EntityType.class, Level.class);
            legacyEmpty.setAccessible(true);
            legacyType = mod.getDeclaredField("THROWN_EXPLOSIVE");
            legacyType.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {}
        // The finals are assigned once from the locals, because a static final cannot be set
        // inside a try that may throw partway.
        CONTROL = control;
        LOADED = loaded;
        COOLDOWN = cooldown;
        ENSURE = ensure;
        TAKE_CONTROL = take;
        UNLOAD = unload;
        LEGACY_OWNER_CTOR = legacyOwner;
        LEGACY_EMPTY_CTOR = legacyEmpty;
        LEGACY_TYPE = legacyType;
    }

    private MortarUpgrade() {}

    /**
     * Branch order: empty hand while sneaking cycles the volley, empty hand otherwise takes
     * control, a throwable while sneaking unloads, a throwable otherwise loads, and any other item
     * only shows the ammo message.
     */
    public static InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // Returns on the client before the ServerLevel cast below.
        if (level.f_46443_) return InteractionResult.m_19078_(true);
        Object control = ensure((ServerLevel) level, pos);
        if (control == null) return InteractionResult.FAIL;
        if (held.m_41619_()) {
            if (player.m_6144_()) {
                Entity e = (Entity) control;
                int volley = e.getPersistentData().m_128451_(VOLLEY_KEY);
                // An absent key reads as 0 and is reset to 1 before stepping, so the first press
                // stores 2; after that the cycle runs 2, 3, 1 (3 % 3 + 1 = 1).
                if (volley < 1 || volley > 3) volley = 1;
                volley = volley % 3 + 1;
                e.getPersistentData().m_128405_(VOLLEY_KEY, volley);
                player.m_5661_(Component.m_237113_("Mortar volley: " + volley + " throwable" + (volley == 1 ? "" : "s")), true);
                // Pitch rises with the volley size: 0.98 for one, 1.14 for three.
                level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.7F, 0.9F + volley * 0.08F);
                return InteractionResult.SUCCESS;
            }
            try {
                // The mod's takeLauncherControl result becomes this interaction's result.
                return TAKE_CONTROL == null ? InteractionResult.FAIL : (InteractionResult) TAKE_CONTROL.invoke(null, level, pos, player, true);
            } catch (ReflectiveOperationException e) {
                return InteractionResult.FAIL;
            }
        }
        if (isThrowable(held)) {
            if (player.m_6144_()) {
                // Reflection failures are ignored and the interaction still reports SUCCESS.
                try { if (UNLOAD != null) UNLOAD.invoke(control, player); } catch (ReflectiveOperationException ignored) {}
            } else {
                load(control, player, hand);
            }
            return InteractionResult.SUCCESS;
        }
        player.m_5661_(Component.m_237115_("message.tnt_ultra.mortar_ammo"), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * Merges the held throwables into the control's loaded stack under a cap of 64. For example,
     * with 50 loaded and 20 held, 14 move, the loaded stack becomes 64 and the hand keeps 6. A
     * different item type already loaded stops the merge with a message.
     */
    public static void load(Object control, Player player, InteractionHand hand) {
        if (LOADED == null) return;
        ItemStack held = player.m_21120_(hand);
        if (!isThrowable(held)) return;
        try {
            ItemStack loaded = (ItemStack) LOADED.get(control);
            if (!loaded.m_41619_() && loaded.m_41720_() != held.m_41720_()) {
                player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_ammo_mismatch"), true);
                return;
            }
            int existing = loaded.m_41619_() ? 0 : loaded.m_41613_();
            int moved = Math.min(64 - existing, held.m_41613_());
            if (moved <= 0) return;
            // The copy keeps the item and its data apart from the held stack, which is shrunk
            // afterward.
            ItemStack next = loaded.m_41619_() ? held.m_41777_() : loaded.m_41777_();
            next.m_41764_(existing + moved);
            LOADED.set(control, next);
            if (!player.m_7500_()) held.m_41774_(moved);
            player.m_5661_(Component.m_237113_("Loaded " + next.m_41613_() + " " + displayId(next) + " throwable" + (next.m_41613_() == 1 ? "" : "s")), true);
        } catch (IllegalAccessException ignored) {}
    }

    /**
     * player may be null; then only the loaded stack is used, the aim comes from the block state,
     * and the ammo is always consumed.
     */
    public static void fire(Object control, Player player) {
        if (!(control instanceof Entity entity) || !(entity.m_9236_() instanceof ServerLevel level) || LOADED == null) return;
        try {
            ItemStack live = findHeld(player);
            boolean fromHands = !live.m_41619_();
            if (!fromHands) live = (ItemStack) LOADED.get(control);
            if (!isThrowable(live)) {
                if (player != null) player.m_5661_(Component.m_237115_("message.tnt_ultra.mortar_ammo"), true);
                dry(level, entity.m_20183_());
                return;
            }
            // The volley is capped by the ammo on hand, so a volley of 3 with 2 throwables fires
            // 2.
            int requested = entity.getPersistentData().m_128451_(VOLLEY_KEY);
            if (requested < 1 || requested > 3) requested = 1;
            int count = Math.min(requested, live.m_41613_());
            if (count <= 0) {
                dry(level, entity.m_20183_());
                return;
            }
            Vec3 base = aim(level, entity.m_20183_(), player);
            // Horizontal unit vector perpendicular to the aim, used to fan out the volley
            double flat = Math.sqrt(base.f_82479_ * base.f_82479_ + base.f_82481_ * base.f_82481_);
            // When the aim is nearly vertical, the fan falls back to the X axis so the division by
            // flat is never done.
            double sx = flat < 0.001 ? 1.0 : -base.f_82481_ / flat;
            double sz = flat < 0.001 ? 0.0 : base.f_82479_ / flat;
            String payload = payload(live);
            String itemId = itemId(live);
            ItemStack oneCopy = live.m_41777_();
            oneCopy.m_41764_(1);
            for (int i = 0; i < count; i++) {
                // Offsets centre on zero: three shots get -0.075, 0 and 0.075 along the side
                // vector, two get ±0.0375, and one goes straight.
                double spread = (i - (count - 1) / 2.0) * 0.075;
                Vec3 vel = new Vec3(base.f_82479_ + sx * spread, base.f_82480_, base.f_82481_ + sz * spread);
                Entity p = null;
                // The four legacy ids try the reflected thrown explosive first; a null result
                // falls through to a Snowball carrying the item copy and the payload tag.
                if (legacy(itemId)) {
                    p = legacyShot(level, player, live);
                }
                if (p == null) {
                    Snowball snowball = player == null
                        ? new Snowball(level, entity.m_20185_(), entity.m_20186_() + 1.1, entity.m_20189_())
                        : new Snowball(level, player);
                    snowball.m_37446_(oneCopy);
                    snowball.getPersistentData().m_128359_("CyreMexDynamite", payload);
                    p = snowball;
                }
                // Every projectile is moved to the same start, 0.45 of the aim ahead and 1.15 up
                // from the control entity, so the shots differ only by velocity.
                p.m_6034_(entity.m_20185_() + base.f_82479_ * 0.45, entity.m_20186_() + 1.15, entity.m_20189_() + base.f_82481_ * 0.45);
                p.m_20256_(vel);
                level.m_7967_(p);
            }
            // live is either the player's held stack or the stored loaded stack itself, so
            // shrinking it consumes from whichever source fired.
            if (player == null || !player.m_7500_()) live.m_41774_(count);
            // An emptied loaded stack is replaced with the shared EMPTY stack.
            if (!fromHands && live.m_41619_()) LOADED.set(control, ItemStack.f_41583_);
            if (COOLDOWN != null) COOLDOWN.setInt(control, 18);
            level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.2F, 0.82F);
        } catch (IllegalAccessException ignored) {}
    }

    /**
     * A null result, from a missing handle or a failed call, makes use return FAIL.
     */
    private static Object ensure(ServerLevel level, BlockPos pos) {
        try {
            return ENSURE == null ? null : ENSURE.invoke(null, level, pos, true);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The main hand wins over the off hand; a null player or no throwable in either hand gives the
     * empty stack.
     */
    private static ItemStack findHeld(Player player) {
        if (player == null) return ItemStack.f_41583_;
        ItemStack main = player.m_21205_();
        if (isThrowable(main)) return main;
        ItemStack off = player.m_21206_();
        return isThrowable(off) ? off : ItemStack.f_41583_;
    }

    /**
     * Only tnt_ultra items count: dynamite, any *_dynamite, smoke bomb, molotov, napalm and
     * airstrike flare.
     */
    static boolean isThrowable(ItemStack stack) {
        // Items with no registry key or outside the tnt_ultra namespace are rejected before the
        // path is checked.
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null || !key.m_135827_().equals("tnt_ultra")) return false;
        String path = key.m_135815_();
        return path.equals("dynamite") || path.endsWith("_dynamite") || path.equals("molotov")
            || path.equals("napalm") || path.equals("airstrike_flare")
            || path.equals("smoke_bomb");
    }

    /**
     * Maps the item path to the string fire stores under CyreMexDynamite on Snowball shots; any
     * path not listed, plain dynamite included, gives "base".
     */
    private static String payload(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) return "base";
        return switch (key.m_135815_()) {
            case "web_dynamite" -> "web";
            case "thorn_bush_dynamite" -> "thorn_bush";
            case "cactus_wall_dynamite" -> "cactus_wall";
            case "creeper_dynamite" -> "charged_creepers";
            case "starvation_dynamite" -> "starvation";
            case "splash_dynamite" -> "splash";
            case "chicken_dynamite" -> "chickens";
            case "explosive_chicken_dynamite" -> "explosive_chickens";
            case "reverse_time_dynamite" -> "reverse_time_10m";
            case "bouncing_betty" -> "bouncing_betty";
            case "snowball_dynamite" -> "snowball";
            case "silent_dynamite" -> "silent_rainbow";
            case "decoy_dynamite" -> "decoy_clones";
            case "smoke_bomb" -> "smoke_cloud";
            default -> "base";
        };
    }

    /**
     * Used in the load message, for example web_dynamite shows as "web dynamite".
     */
    private static String displayId(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "loaded" : key.m_135815_().replace('_', ' ');
    }

    private static String itemId(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.m_135815_();
    }

    /**
     * These four ids all pass isThrowable and are sent to legacyShot.
     */
    private static boolean legacy(String path) {
        return path.equals("dynamite") || path.equals("molotov") || path.equals("napalm") || path.equals("airstrike_flare");
    }

    /**
     * Prefers the owner constructor when there is a player, and otherwise builds from the
     * THROWN_EXPLOSIVE registry entry. It returns null when neither is available, on reflection
     * failure, or when the instance is not a ThrowableItemProjectile, and each of these makes fire
     * fall back to a Snowball.
     */
    private static Entity legacyShot(ServerLevel level, Player owner, ItemStack stack) {
        try {
            Object raw;
            if (owner != null && LEGACY_OWNER_CTOR != null) {
                raw = LEGACY_OWNER_CTOR.newInstance(level, owner, stack.m_41720_());
            } else if (LEGACY_EMPTY_CTOR != null && LEGACY_TYPE != null) {
                RegistryObject<EntityType<?>> type = (RegistryObject<EntityType<?>>) LEGACY_TYPE.get(null);
                raw = LEGACY_EMPTY_CTOR.newInstance(type.get(), level);
            } else {
                return null;
            }
            if (!(raw instanceof ThrowableItemProjectile projectile)) return null;
            ItemStack oneCopy = stack.m_41777_();
            oneCopy.m_41764_(1);
            projectile.m_37446_(oneCopy);
            return projectile;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * With a player, the horizontal look is normalised to length 1.55 and the lift is 0.72 + 0.9 ×
     * look y, clamped to 0.35..1.45. Looking level gives 0.72, straight up gives 1.62 clamped to
     * 1.45, and straight down gives -0.18 raised to 0.35. Without a player, the block state's
     * facing and elevation set the aim.
     */
    private static Vec3 aim(ServerLevel level, BlockPos pos, Player player) {
        if (player != null) {
            Vec3 look = player.m_20154_();
            double flat = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
            // A near-vertical look leaves the tiny horizontal part unscaled instead of dividing by
            // almost zero.
            if (flat < 0.001) flat = 1.0;
            return new Vec3(look.f_82479_ / flat * 1.55, Math.max(0.35, Math.min(1.45, 0.72 + look.f_82480_ * 0.9)), look.f_82481_ / flat * 1.55);
        }
        BlockState state = level.m_8055_(pos);
        Direction facing = Direction.NORTH;
        int elevation = 1;
        // Properties are matched by name, so any block with a Direction named facing and an
        // Integer named elevation steers the aim; otherwise the defaults are north and elevation
        // 1.
        for (Property<?> property : state.m_61147_()) {
            Object value = state.m_61143_(property);
            if (property.m_61708_().equals("facing") && value instanceof Direction dir) {
                facing = dir;
            } else if (property.m_61708_().equals("elevation") && value instanceof Integer elevationValue) {
                elevation = elevationValue;
            }
        }
        double range = 1.55;
        // The lift is 0.55 + 0.32 per elevation step: 0.87 at 1 and 1.51 at 3.
        return new Vec3(facing.m_122429_() * range, 0.55 + elevation * 0.32, facing.m_122431_() * range);
    }

    /**
     * The sound that fire plays when there is no throwable ammo or nothing to fire.
     */
    private static void dry(ServerLevel level, BlockPos pos) {
        level.m_5594_(null, pos, SoundEvents.f_12335_, SoundSource.BLOCKS, 0.7F, 1.5F);
    }
}
