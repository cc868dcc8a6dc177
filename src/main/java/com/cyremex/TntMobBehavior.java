/*
 * Gives entities of the class named by BIRD_CLASS gunpowder taming, a sit toggle, owner following
 * and hostile hunting on server levels, all driven by Forge event handlers. The bird's owner, sit
 * and cooldown fields are reached by reflection, and every helper treats a missing field as no
 * owner, not sitting, or a no-op. joined records each bird's UUID per level in BIRDS, levelTick
 * resolves those ids at the end of each level tick to follow, teleport and target, and unloaded
 * drops a level's set. A bird's death triggers one explosion.
 */
package com.cyremex;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TntMobBehavior {
    /**
     * Matched against the exact runtime class name in isCockikaze, so subclasses of the bird are
     * not treated as birds.
     */
    private static final String BIRD_CLASS = "com.cyremex.CyreMexMod$ScragbirdEntity";
    private static final Field OWNER_FIELD;
    private static final Field SITTING_FIELD;
    private static final Field COOLDOWN_FIELD;
    /**
     * Weakly keyed by level and holding ids rather than entities, so no entity reference is kept;
     * ids that stop resolving are pruned in levelTick.
     */
    private static final Map<ServerLevel, Set<UUID>> BIRDS = new WeakHashMap<>();

    static {
        // The lookups share one try block, so a failure at any step leaves that field and every
        // later one null; for example, a missing orderedToSit also leaves the cooldown field null.
        Field owner = null;
        Field sitting = null;
        Field cooldown = null;
        try {
            Class<?> birdClass = Class.forName(BIRD_CLASS);
            owner = birdClass.getDeclaredField("ownerUUID");
            owner.setAccessible(true);
            sitting = birdClass.getDeclaredField("orderedToSit");
            sitting.setAccessible(true);
            cooldown = birdClass.getDeclaredField("explosionCooldown");
            cooldown.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {}
        OWNER_FIELD = owner;
        SITTING_FIELD = sitting;
        COOLDOWN_FIELD = cooldown;
    }

    static final class PendingPrompt {
        final UUID player, bird;
        final long due;
        PendingPrompt(UUID player, UUID bird, long due) { this.player = player; this.bird = bird; this.due = due; }
    }

    private TntMobBehavior() {}

    /**
     * Runs after higher-priority listeners and, as receiveCanceled is not set, is skipped when one
     * of them cancels the join. The set absorbs repeated joins by the same bird.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !isCockikaze(event.getEntity())) return;
        var bird = event.getEntity();
        BIRDS.computeIfAbsent(level, ignored -> new HashSet<>()).add(bird.m_20148_());
        var data = bird.getPersistentData();
        // The CockikazeEyeRolled flag is kept in persistent data, so the CockikazeOneEye roll
        // below happens once per bird and later joins leave it unchanged.
        if (!data.m_128471_("CockikazeEyeRolled")) {
            data.m_128379_("CockikazeEyeRolled", true);
            data.m_128379_("CockikazeOneEye", level.f_46441_.m_188503_(100) == 0);
        }
    }

    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // The CockikazeDeathBlast flag stops a repeated death event for the same entity from
        // exploding twice; the blast sits 0.35 above the entity's position, with strength 3.4 and
        // the bird as its source.
        if (isCockikaze(event.getEntity()) && !event.getEntity().getPersistentData().m_128471_("CockikazeDeathBlast")) {
            event.getEntity().getPersistentData().m_128379_("CockikazeDeathBlast", true);
            level.m_254849_(event.getEntity(), event.getEntity().m_20185_(), event.getEntity().m_20186_() + 0.35,
                    event.getEntity().m_20189_(), 3.4F, Level.ExplosionInteraction.MOB);
        }
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) BIRDS.remove(level);
    }

    /**
     * Highest priority lets this handler cancel the interaction before lower-priority listeners
     * act on it. Only main-hand clicks go on, and only while the level's f_46443_ flag is clear.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interacted(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getLevel().f_46443_) return;
        if (!isCockikaze(event.getTarget())) return;
        Player player = event.getEntity();
        Entity bird = event.getTarget();
        UUID owner = ownerId(bird);
        // For an untamed bird clicked with gunpowder, the player becomes owner, the sit flag is
        // cleared, and one gunpowder is used unless m_7500_ is true for the player.
        if (owner == null && isGunpowder(event)) {
            setOwner(bird, player.m_20148_());
            setSitting(bird, false);
            if (bird instanceof Mob mob) mob.m_21530_();
            if (!player.m_7500_()) event.getItemStack().m_41774_(1);
            event.getLevel().m_7605_(bird, (byte) 7);
            player.m_5661_(Component.m_237113_("Cockikaze tamed - Following"), true);
            succeed(event);
        } else if (owner != null && owner.equals(player.m_20148_()) && event.getItemStack().m_41619_()) {
            boolean sitting = !isSitting(bird);
            setSitting(bird, sitting);
            if (bird instanceof Mob mob) {
                // The target is cleared on both toggles, but navigation is stopped only when the
                // bird starts sitting.
                mob.m_6710_(null);
                if (sitting) mob.m_21573_().m_26573_();
            }
            player.m_5661_(Component.m_237113_(sitting ? "Cockikaze: Sitting" : "Cockikaze: Following and protecting"), true);
            succeed(event);
        }
    }

    // Gunpowder taming through the specific interaction event as well.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interactedSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getLevel().f_46443_) return;
        if (!isCockikaze(event.getTarget()) || !isGunpowder(event.getItemStack())) return;
        Entity bird = event.getTarget();
        // An owned bird is left to interacted, so this handler only tames and never toggles
        // sitting.
        if (ownerId(bird) != null) return;
        Player player = event.getEntity();
        setOwner(bird, player.m_20148_());
        setSitting(bird, false);
        if (bird instanceof Mob mob) mob.m_21530_();
        if (!player.m_7500_()) event.getItemStack().m_41774_(1);
        event.getLevel().m_7605_(bird, (byte) 7);
        player.m_5661_(Component.m_237113_("Cockikaze tamed - Following"), true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        Set<UUID> birds = BIRDS.get(level);
        if (birds == null || birds.isEmpty()) return;
        // An explicit iterator lets ids be removed mid-walk when they no longer resolve to a Mob
        // of the bird class in this level; joined adds such a bird back the next time it joins.
        for (Iterator<UUID> iterator = birds.iterator(); iterator.hasNext();) {
            Entity entity = level.m_8791_(iterator.next());
            if (!(entity instanceof Mob mob) || !isCockikaze(entity)) { iterator.remove(); continue; }
            // The cap is applied before the sitting check, so sitting birds are capped too.
            clampCooldown(entity);
            LivingEntity owner = owner(level, entity);
            if (isSitting(entity)) {
                if (mob.m_5448_() != null) mob.m_6710_(null);
                mob.m_21573_().m_26573_();
                continue;
            }
            // The thresholds are checked in order. Above 144 the bird repaths to the owner every
            // tick, above 576 it is also teleported and skips targeting, and above 36 it repaths
            // on every fifth of its own ticks. For 200 the first and third both fire; for 50 only
            // the third; at 36 or less none.
            if (owner != null) {
                double distance = entity.m_20280_(owner);
                if (distance > 144) { mob.m_6710_(null); mob.m_21573_().m_5624_(owner, 1.5); }
                if (distance > 576) { teleportBesideOwner(level, mob, owner); continue; }
                if (distance > 36 && mob.f_19797_ % 5 == 0) { mob.m_6710_(null); mob.m_21573_().m_5624_(owner, 1.5); }
            }
            // Target selection runs only when f_19797_ is a multiple of 10.
            if (mob.f_19797_ % 10 != 0) continue;
            LivingEntity target = mob.m_5448_();
            // A current target that fails validTarget is dropped before searching, so a kept
            // target must still meet the height and 400 limits.
            if (!validTarget(mob, target, owner)) { if (target != null) mob.m_6710_(null); target = null; }
            if (target == null) { target = findHostile(level, mob, owner); if (target != null) mob.m_6710_(target); }
            if (target != null) {
                mob.m_21573_().m_5624_(target, 1.4);
                mob.m_21563_().m_24960_(target, 30, 30);
            } else if (owner != null && entity.m_20280_(owner) > 16) {
                mob.m_21573_().m_5624_(owner, 1.45);
            }
        }
        if (birds.isEmpty()) BIRDS.remove(level);
    }

    /**
     * Searches a box of 16 around the owner's position, or around the bird when it has no owner,
     * and keeps the strictly nearest valid candidate below 256, measured from that same center; on
     * ties the earlier one in list order wins. If an owned bird finds nothing, a box of 10 around
     * the bird itself is searched, measured from the bird.
     */
    private static LivingEntity findHostile(ServerLevel level, Mob mob, LivingEntity owner) {
        LivingEntity best = null;
        double bestDistance = 256;
        AABB area = (owner == null ? mob.m_20191_() : new AABB(owner.m_20182_(), owner.m_20182_())).m_82400_(16);
        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, area)) {
            if (!validTarget(mob, candidate, owner)) continue;
            double distance = (owner == null ? mob : owner).m_20280_(candidate);
            if (distance < bestDistance) { bestDistance = distance; best = candidate; }
        }
        if (best == null && owner != null) {
            for (LivingEntity candidate : level.m_45976_(LivingEntity.class, mob.m_20191_().m_82400_(10))) {
                if (!validTarget(mob, candidate, owner)) continue;
                double distance = mob.m_20280_(candidate);
                if (distance < bestDistance) { bestDistance = distance; best = candidate; }
            }
        }
        return best;
    }

    /**
     * Only live Enemy instances qualify, never armor stands, the owner or another bird. The
     * candidate must also be within 7 vertically, pass m_148306_ on the bird's m_21574_(), and
     * score at most 400 from m_20280_.
     */
    private static boolean validTarget(Mob mob, LivingEntity candidate, LivingEntity owner) {
        if (candidate == null || !candidate.m_6084_() || !(candidate instanceof Enemy)
                || candidate instanceof ArmorStand || candidate == owner || isCockikaze(candidate)) return false;
        if (Math.abs(candidate.m_20186_() - mob.m_20186_()) > 7) return false;
        return mob.m_21574_().m_148306_(candidate) && mob.m_20280_(candidate) <= 400;
    }

    /**
     * Tries 12 column offsets: two blocks along each axis, then the diagonals, then three along
     * each axis. Each column is scanned from 3 above to 3 below the owner, top first. The first of
     * these 84 spots where m_60795_ holds for the spot and the block above, but not for the block
     * below, is used. If none qualifies, the bird just paths toward the owner.
     */
    private static void teleportBesideOwner(ServerLevel level, Mob mob, LivingEntity owner) {
        BlockPos center = owner.m_20183_();
        for (int[] offset : new int[][]{{2,0},{-2,0},{0,2},{0,-2},{2,2},{-2,2},{2,-2},{-2,-2},{3,0},{-3,0},{0,3},{0,-3}}) {
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos spot = center.m_7918_(offset[0], dy, offset[1]);
                if (level.m_8055_(spot).m_60795_() && level.m_8055_(spot.m_7494_()).m_60795_()
                        && !level.m_8055_(spot.m_7495_()).m_60795_()) {
                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                    mob.m_6021_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
                    mob.f_19812_ = true;
                    return;
                }
            }
        }
        mob.m_21573_().m_5624_(owner, 1.5);
    }

    /**
     * Lowers a cooldown above 60 to 60 and leaves smaller values alone.
     */
    private static void clampCooldown(Entity entity) {
        if (COOLDOWN_FIELD == null) return;
        try { if (COOLDOWN_FIELD.getInt(entity) > 60) COOLDOWN_FIELD.setInt(entity, 60); }
        catch (IllegalAccessException ignored) {}
    }

    /**
     * Returns null when the owner id is absent or does not resolve to a live LivingEntity in this
     * level. An owner elsewhere then counts as no owner for following and searching, while ownerId
     * still lets that owner toggle sitting.
     */
    private static LivingEntity owner(ServerLevel level, Entity entity) {
        UUID id = ownerId(entity);
        return id == null ? null : level.m_8791_(id) instanceof LivingEntity e && e.m_6084_() ? e : null;
    }

    /**
     * A null or non-UUID value reads as untamed.
     */
    private static UUID ownerId(Entity entity) {
        if (OWNER_FIELD == null) return null;
        try { return OWNER_FIELD.get(entity) instanceof UUID id ? id : null; }
        catch (IllegalAccessException ignored) { return null; }
    }

    private static void setOwner(Entity entity, UUID owner) {
        if (OWNER_FIELD == null) return;
        try { OWNER_FIELD.set(entity, owner); } catch (IllegalAccessException ignored) {}
    }

    private static boolean isSitting(Entity entity) {
        if (SITTING_FIELD == null) return false;
        try { return SITTING_FIELD.getBoolean(entity); } catch (IllegalAccessException ignored) { return false; }
    }

    private static void setSitting(Entity entity, boolean sitting) {
        if (SITTING_FIELD == null) return;
        try { SITTING_FIELD.setBoolean(entity, sitting); } catch (IllegalAccessException ignored) {}
    }

    private static boolean isGunpowder(PlayerInteractEvent.EntityInteract event) {
        return isGunpowder(event.getItemStack());
    }

    private static boolean isGunpowder(ItemStack stack) {
        // Matches by registry key text, so only the item registered as minecraft:gunpowder counts,
        // and an item with a null key does not.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.toString().equals("minecraft:gunpowder");
    }

    private static boolean isCockikaze(Entity entity) {
        return entity != null && entity.getClass().getName().equals(BIRD_CLASS);
    }

    /**
     * Both taming and sit toggling end here: the interaction is cancelled with SUCCESS as its
     * result.
     */
    private static void succeed(PlayerInteractEvent.EntityInteract event) {
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
