package com.cyremex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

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

/** Loads and fires throwables from a mortar's launcher control entity, reached via reflection. */
public final class MortarUpgrade {
    /**
     * Persistent-data key on the control entity holding the volley size; values outside 1..3 are
     * read as 1.
     */
    private static final String VOLLEY_KEY = "CyreMexMortarDynamiteVolley";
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
        Class<?> control = null; Field loaded = null, cooldown = null, legacyType = null;
        Method ensure = null, take = null, unload = null;
        Constructor<?> legacyOwner = null, legacyEmpty = null;
        try {
            control = Class.forName("com.cyremex.CyreMexMod$LauncherControlEntity");
            loaded = control.getDeclaredField("loadedAmmo"); loaded.setAccessible(true);
            cooldown = control.getDeclaredField("fireCooldown"); cooldown.setAccessible(true);
            Class<?> root = Class.forName("com.cyremex.CyreMexMod");
            ensure = root.getDeclaredMethod("ensureLauncherControl", ServerLevel.class, BlockPos.class, boolean.class); ensure.setAccessible(true);
            take = root.getDeclaredMethod("takeLauncherControl", Level.class, BlockPos.class, Player.class, boolean.class); take.setAccessible(true);
            unload = control.getDeclaredMethod("unloadAmmo", Player.class); unload.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {}
        // A failure partway through leaves the handles found so far set; later ones stay null.
        try {
            Class<?> root = Class.forName("com.cyremex.CyreMexMod"); Class<?> owner = Class.forName("com.cyremex.CyreMexMod$ThrownExplosiveEntity");
            legacyOwner = owner.getDeclaredConstructor(Level.class, LivingEntity.class, Item.class); legacyOwner.setAccessible(true);
            legacyEmpty = owner.getDeclaredConstructor(EntityType.class, Level.class); legacyEmpty.setAccessible(true);
            legacyType = root.getDeclaredField("THROWN_EXPLOSIVE"); legacyType.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {}
        CONTROL = control; LOADED = loaded; COOLDOWN = cooldown; ENSURE = ensure; TAKE_CONTROL = take;
        UNLOAD = unload; LEGACY_OWNER_CTOR = legacyOwner; LEGACY_EMPTY_CTOR = legacyEmpty; LEGACY_TYPE = legacyType;
    }

    private MortarUpgrade() {}

    public static InteractionResult use(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack carried = player.getItemInHand(hand);
        // The client only reports success; all state changes happen on the server.
        if (level.isClientSide) return InteractionResult.sidedSuccess(true);
        Object control = ensure((ServerLevel) level, pos);
        if (control == null) return InteractionResult.FAIL;

        if (carried.isEmpty()) {
            if (player.isShiftKeyDown()) {
                Entity entity = (Entity) control;
                int current = entity.getPersistentData().getInt(VOLLEY_KEY);
                // A stored value outside 1..3 is reset to 1 before cycling, so the first
                // sneak-click then gives 2.
                if (current < 1 || current > 3) current = 1;
                // Cycles 1 to 2, 2 to 3, 3 to 1.
                current = current % 3 + 1;
                entity.getPersistentData().putInt(VOLLEY_KEY, current);
                player.displayClientMessage(Component.literal("Mortar volley: " + current + " throwable" + (current == 1 ? "" : "s")), true);
                // Pitch rises with volley size: 0.98, 1.06, 1.14.
                level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK, SoundSource.BLOCKS, 0.7F, 0.9F + current * 0.08F);
                return InteractionResult.SUCCESS;
            }
            try { return TAKE_CONTROL == null ? InteractionResult.FAIL : (InteractionResult) TAKE_CONTROL.invoke(null, level, pos, player, true); }
            catch (ReflectiveOperationException error) { return InteractionResult.FAIL; }
        }

        if (isThrowable(carried)) {
            // Sneaking with a throwable unloads the mortar instead of loading more.
            if (player.isShiftKeyDown()) { try { if (UNLOAD != null) UNLOAD.invoke(control, player); } catch (ReflectiveOperationException ignored) {} }
            else load(control, player, hand);
            return InteractionResult.SUCCESS;
        }
        // Any non-throwable item shows the ammo hint and still consumes the click.
        player.displayClientMessage(Component.translatable("message.tnt_ultra.mortar_ammo"), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * Adds the held throwable to the loaded stack, capped at 64 in total; only one item type can
     * be loaded at a time.
     */
    public static void load(Object control, Player player, InteractionHand hand) {
        if (LOADED == null) return;
        ItemStack incoming = player.getItemInHand(hand);
        if (!isThrowable(incoming)) return;
        try {
            ItemStack current = (ItemStack) LOADED.get(control);
            if (!current.isEmpty() && current.getItem() != incoming.getItem()) {
                player.displayClientMessage(Component.translatable("message.tnt_ultra.launcher_ammo_mismatch"), true); return;
            }
            int old = current.isEmpty() ? 0 : current.getCount();
            // Example: 50 loaded and 30 held adds 14, leaving 16 in the hand.
            int add = Math.min(64 - old, incoming.getCount());
            if (add <= 0) return;
            // A copy is stored so the loaded stack never shares an instance with the player's
            // hand.
            ItemStack merged = current.isEmpty() ? incoming.copy() : current.copy(); merged.setCount(old + add);
            // Creative players keep their held stack.
            LOADED.set(control, merged); if (!player.isCreative()) incoming.shrink(add);
            player.displayClientMessage(Component.literal("Loaded " + merged.getCount() + " " + displayId(merged) + " throwable" + (merged.getCount() == 1 ? "" : "s")), true);
        } catch (IllegalAccessException ignored) {}
    }

    /**
     * A throwable held in either hand takes priority over the loaded stack and is spent directly;
     * player may be null, in which case aim comes from the block state.
     */
    public static void fire(Object control, Player player) {
        if (!(control instanceof Entity entity) || !(entity.level() instanceof ServerLevel level) || LOADED == null) return;
        try {
            ItemStack held = findHeld(player);
            boolean wasHeld = !held.isEmpty();
            ItemStack ammo = wasHeld ? held : (ItemStack) LOADED.get(control);
            if (!isThrowable(ammo)) {
                if (player != null) player.displayClientMessage(Component.translatable("message.tnt_ultra.mortar_ammo"), true); dry(level, entity.blockPosition()); return;
            }
            int volley = entity.getPersistentData().getInt(VOLLEY_KEY); if (volley < 1 || volley > 3) volley = 1;
            // Fires as many as the volley allows, limited by what is left; 3 requested with 2
            // available fires 2.
            int count = Math.min(volley, ammo.getCount()); if (count <= 0) { dry(level, entity.blockPosition()); return; }
            Vec3 aim = aim(level, entity.blockPosition(), player); double horizontal = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
            // Unit vector perpendicular to the horizontal aim, used to fan the volley sideways; a
            // straight-up aim falls back to the x axis.
            double sideX = horizontal < 0.001 ? 1 : -aim.z / horizontal, sideZ = horizontal < 0.001 ? 0 : aim.x / horizontal;
            String payload = payload(ammo); String id = itemId(ammo); ItemStack render = ammo.copy(); render.setCount(1);
            for (int i = 0; i < count; i++) {
                // Offsets are centred on zero: a volley of 3 gets -0.075, 0, +0.075.
                double offset = (i - (count - 1) / 2.0) * 0.075; Vec3 velocity = new Vec3(aim.x + sideX * offset, aim.y, aim.z + sideZ * offset);
                // Legacy items use the mod's own projectile; if it cannot be built, a snowball
                // carrying the payload tag is used instead.
                Entity shot = legacy(id) ? legacyShot(level, player, ammo) : null;
                if (shot == null) { Snowball modern = player == null ? new Snowball(level, entity.getX(), entity.getY() + 1.1, entity.getZ()) : new Snowball(level, player); modern.setItem(render); modern.getPersistentData().putString("CyreMexDynamite", payload); shot = modern; }
                shot.setPos(entity.getX() + aim.x * 0.45, entity.getY() + 1.15, entity.getZ() + aim.z * 0.45); shot.setDeltaMovement(velocity); level.addFreshEntity(shot);
            }
            if (player == null || !player.isCreative()) ammo.shrink(count);
            // Only the loaded slot is cleared here; a held stack is emptied by the shrink above.
            if (!wasHeld && ammo.isEmpty()) LOADED.set(control, ItemStack.EMPTY);
            // Fire cooldown in ticks.
            if (COOLDOWN != null) COOLDOWN.setInt(control, 18);
            level.playSound(null, entity.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.BLOCKS, 1.2F, 0.82F);
        } catch (IllegalAccessException ignored) {}
    }

    private static Object ensure(ServerLevel level, BlockPos pos) { try { return ENSURE == null ? null : ENSURE.invoke(null, level, pos, true); } catch (ReflectiveOperationException error) { return null; } }
    private static ItemStack findHeld(Player player) { if (player == null) return ItemStack.EMPTY; ItemStack main = player.getMainHandItem(); if (isThrowable(main)) return main; ItemStack off = player.getOffhandItem(); return isThrowable(off) ? off : ItemStack.EMPTY; }
    /**
     * Only items in the tnt_ultra namespace count, and only the listed paths or any path ending in
     * _dynamite.
     */
    private static boolean isThrowable(ItemStack stack) { if (stack == null || stack.isEmpty()) return false; ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.getItem()); if (id == null || !id.getNamespace().equals("tnt_ultra")) return false; String p = id.getPath(); return p.equals("dynamite") || p.endsWith("_dynamite") || p.equals("smoke_bomb") || p.equals("molotov") || p.equals("napalm") || p.equals("airstrike_flare"); }
    /**
     * Maps an item path to the payload tag read from the snowball; unlisted paths, including the
     * legacy ones, fall back to "base".
     */
    private static String payload(ItemStack stack) { ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.getItem()); if (id == null) return "base"; return switch (id.getPath()) { case "web_dynamite" -> "web"; case "thorn_bush_dynamite" -> "thorn_bush"; case "cactus_wall_dynamite" -> "cactus_wall"; case "creeper_dynamite" -> "charged_creepers"; case "starvation_dynamite" -> "starvation"; case "splash_dynamite" -> "splash"; case "chicken_dynamite" -> "chickens"; case "explosive_chicken_dynamite" -> "explosive_chickens"; case "reverse_time_dynamite" -> "reverse_time_10m"; case "bouncing_betty" -> "bouncing_betty"; case "snowball_dynamite" -> "snowball"; case "silent_dynamite" -> "silent_rainbow"; case "decoy_dynamite" -> "decoy_clones"; case "smoke_bomb" -> "smoke_cloud"; default -> "base"; }; }
    private static String displayId(ItemStack stack) { ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.getItem()); return id == null ? "loaded" : id.getPath().replace('_', ' '); }
    private static String itemId(ItemStack stack) { ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.getItem()); return id == null ? "" : id.getPath(); }
    private static boolean legacy(String path) { return path.equals("dynamite") || path.equals("molotov") || path.equals("napalm") || path.equals("airstrike_flare"); }
    /**
     * Uses the owner constructor when there is a player; otherwise builds an ownerless entity from
     * the registered type. Returns null whenever construction fails or the result isn't a
     * ThrowableItemProjectile.
     */
    private static Entity legacyShot(ServerLevel level, Player player, ItemStack stack) { try { Object entity; if (player != null && LEGACY_OWNER_CTOR != null) entity = LEGACY_OWNER_CTOR.newInstance(level, player, stack.getItem()); else if (LEGACY_EMPTY_CTOR == null || LEGACY_TYPE == null) return null; else entity = LEGACY_EMPTY_CTOR.newInstance(((RegistryObject<?>) LEGACY_TYPE.get(null)).get(), level); if (!(entity instanceof ThrowableItemProjectile projectile)) return null; ItemStack render = stack.copy(); render.setCount(1); projectile.setItem(render); return projectile; } catch (ReflectiveOperationException error) { return null; } }
    /**
     * Horizontal speed is normalised to 1.55. For a player, vertical speed is 0.72 + 0.9 × look.y,
     * clamped to 0.35..1.45; without one, the block's facing and elevation give 0.55 + 0.32 ×
     * elevation (1 gives 0.87).
     */
    private static Vec3 aim(ServerLevel level, BlockPos pos, Player player) { if (player != null) { Vec3 look = player.getLookAngle(); double horizontal = Math.sqrt(look.x * look.x + look.z * look.z); if (horizontal < .001) horizontal = 1; return new Vec3(look.x / horizontal * 1.55, Math.max(.35, Math.min(1.45, .72 + look.y * .9)), look.z / horizontal * 1.55); } BlockState state = level.getBlockState(pos); Direction facing = Direction.NORTH; int settings = 1; for (Property<?> property : state.getProperties()) { Object value = state.getValue(property); if (property.getName().equals("facing") && value instanceof Direction dir) facing = dir; else if (property.getName().equals("elevation") && value instanceof Integer i) settings = i; } double speed = 1.55; return new Vec3(facing.getStepX() * speed, .55 + settings * .32, facing.getStepZ() * speed); }
    private static void dry(ServerLevel level, BlockPos pos) { level.playSound(null, pos, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, .7F, 1.5F); }
}
