package com.cyremex;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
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

/** Cockikaze protection and follow/sit controls, driven through reflection on the bird entity class. */
@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TntMobBehavior {
    private static final String BIRD_CLASS = "com.cyremex.CyreMexMod$ScragbirdEntity";
    private static final Field OWNER_FIELD;
    private static final Field SITTING_FIELD;
    private static final Field COOLDOWN_FIELD;
    /**
     * Keyed weakly by level so a level dropped without an Unload event does not stay reachable;
     * each set holds UUIDs of Cockikaze seen joining that level.
     */
    private static final Map<ServerLevel, Set<UUID>> BIRDS = new WeakHashMap<>();

    // Lookup stops at the first missing class or field; the remaining fields stay null.
    static {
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
        final UUID player;
        final UUID bird;
        final long due;

        PendingPrompt(UUID player, UUID bird, long due) {
            this.player = player;
            this.bird = bird;
            this.due = due;
        }
    }

    private TntMobBehavior() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !isCockikaze(event.getEntity())) return;
        BIRDS.computeIfAbsent(level, k -> new HashSet<>()).add(event.getEntity().m_20148_());
        // The eye roll happens once per entity: the flag is saved in persistent data, so reloading
        // a bird never re-rolls it. With nextInt(100) == 0 about 1 in 100 birds gets
        // CockikazeOneEye.
        if (!event.getEntity().getPersistentData().m_128471_("CockikazeEyeRolled")) {
            event.getEntity().getPersistentData().m_128379_("CockikazeEyeRolled", true);
            event.getEntity().getPersistentData().m_128379_("CockikazeOneEye", level.f_46441_.m_188503_(100) == 0);
        }
    }

    /** A Cockikaze explodes once when it dies. */
    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        // The CockikazeDeathBlast flag guards against a second explosion if the death event fires
        // again for the same entity.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || !isCockikaze(event.getEntity())
                || event.getEntity().getPersistentData().m_128471_("CockikazeDeathBlast")) return;
        event.getEntity().getPersistentData().m_128379_("CockikazeDeathBlast", true);
        // The blast source is the bird itself, centred 0.35 above its feet, with power 3.4 and mob
        // interaction rules for block damage.
        level.m_254849_(event.getEntity(), event.getEntity().m_20185_(), event.getEntity().m_20186_() + 0.35,
                event.getEntity().m_20189_(), 3.4F, Level.ExplosionInteraction.MOB);
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) BIRDS.remove(level);
    }

    /**
     * Runs at HIGHEST and cancels on success so the bird's own interaction handling does not also
     * act on the same click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interacted(PlayerInteractEvent.EntityInteract event) {
        // Only the main hand and only the server side act; otherwise each click would toggle twice
        // or run on the client.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getLevel().f_46443_
                || !isCockikaze(event.getTarget())) return;
        Player player = event.getEntity();
        Entity bird = event.getTarget();
        UUID owner = ownerId(bird);
        boolean gunpowder = isGunpowder(event);

        // Taming needs both an unowned bird and gunpowder; creative players keep their item.
        if (owner == null && gunpowder) {
            setOwner(bird, player.m_20148_());
            setSitting(bird, false);
            if (bird instanceof Mob mob) mob.m_21530_();
            if (!player.m_7500_()) event.getItemStack().m_41774_(1);
            // Status byte 7 is the tame-success event sent to clients.
            event.getLevel().m_7605_(bird, (byte) 7);
            player.m_5661_(Component.m_237113_("Cockikaze tamed - Following"), true);
            succeed(event);
            return;
        }
        // Sit/follow toggling is limited to the owner with an empty hand, so holding any item
        // passes the click through.
        if (owner == null || !owner.equals(player.m_20148_()) || !event.getItemStack().m_41619_()) return;

        // Each owner click flips the state; sitting also clears the target and stops the current
        // path.
        boolean sit = !isSitting(bird);
        setSitting(bird, sit);
        if (bird instanceof Mob mob) {
            mob.m_6710_(null);
            if (sit) mob.m_21573_().m_26573_();
        }
        player.m_5661_(Component.m_237113_(sit ? "Cockikaze: Sitting" : "Cockikaze: Following and protecting"), true);
        succeed(event);
    }

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        Set<UUID> birds = BIRDS.get(level);
        if (birds == null || birds.isEmpty()) return;

        Iterator<UUID> iterator = birds.iterator();
        while (iterator.hasNext()) {
            // Birds no longer loaded, or whose UUID now points at something else, are dropped from
            // the set here.
            Entity entity = level.m_8791_(iterator.next());
            if (entity == null) { iterator.remove(); continue; }
            if (!(entity instanceof Mob bird) || !isCockikaze(entity)) { iterator.remove(); continue; }
            clampCooldown(entity);
            LivingEntity owner = owner(level, entity);

            if (isSitting(entity)) {
                if (bird.m_5448_() != null) bird.m_6710_(null);
                bird.m_21573_().m_26573_();
                continue;
            }
            if (owner != null) {
                double distance = entity.m_20280_(owner);
                // Distances are squared: beyond 12 blocks the bird drops its target and runs to
                // the owner, beyond 24 it teleports, and beyond 6 it repaths every 5 ticks.
                if (distance > 12 * 12) {
                    bird.m_6710_(null);
                    bird.m_21573_().m_5624_(owner, 1.5);
                }
                if (distance > 24 * 24) {
                    teleportBesideOwner(level, bird, owner);
                    continue;
                }
                if (distance > 6 * 6 && bird.f_19797_ % 5 == 0) {
                    bird.m_6710_(null);
                    bird.m_21573_().m_5624_(owner, 1.5);
                }
            }
            // Target search runs only every 10 ticks to limit entity scans.
            if (bird.f_19797_ % 10 != 0) continue;

            LivingEntity target = bird.m_5448_();
            if (!validTarget(bird, target, owner)) {
                if (target != null) bird.m_6710_(null);
                target = null;
            }
            if (target == null) {
                target = findHostile(level, bird, owner);
                if (target != null) bird.m_6710_(target);
            }
            if (target != null) {
                bird.m_21573_().m_5624_(target, 1.4);
                bird.m_21563_().m_24960_(target, 30, 30);
            } else if (owner != null && entity.m_20280_(owner) > 16) {
                bird.m_21573_().m_5624_(owner, 1.45);
            }
        }
        // Empty sets are removed so idle levels skip the tick entirely.
        if (birds.isEmpty()) BIRDS.remove(level);
    }

    /**
     * Prefers hostiles within 16 blocks of the owner, measured from the owner; without an owner it
     * searches around the bird. If the owner area yields nothing, a 10-block box around the bird
     * is tried, still limited by the 16-block best distance.
     */
    private static LivingEntity findHostile(ServerLevel level, Mob bird, LivingEntity owner) {
        LivingEntity best = null;
        double bestDistance = 16 * 16;
        // The owner box starts as a single point and is inflated by 16 in every direction.
        AABB ownerArea = (owner == null ? bird.m_20191_() : new AABB(owner.m_20182_(), owner.m_20182_())).m_82400_(16);
        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, ownerArea)) {
            if (!validTarget(bird, candidate, owner)) continue;
            double distance = (owner == null ? bird : owner).m_20280_(candidate);
            if (distance < bestDistance) { bestDistance = distance; best = candidate; }
        }
        if (best == null && owner != null) {
            for (LivingEntity candidate : level.m_45976_(LivingEntity.class, bird.m_20191_().m_82400_(10))) {
                if (!validTarget(bird, candidate, owner)) continue;
                double distance = bird.m_20280_(candidate);
                if (distance < bestDistance) { bestDistance = distance; best = candidate; }
            }
        }
        return best;
    }

    /**
     * A target must be alive, an Enemy, not an armor stand, the owner or another Cockikaze, within
     * 7 blocks vertically, visible to the bird and within 20 blocks.
     */
    private static boolean validTarget(Mob bird, LivingEntity candidate, LivingEntity owner) {
        return candidate != null && candidate.m_6084_() && candidate instanceof Enemy
                && !(candidate instanceof ArmorStand) && candidate != owner && !isCockikaze(candidate)
                && Math.abs(candidate.m_20186_() - bird.m_20186_()) <= 7 && bird.m_21574_().m_148306_(candidate)
                && bird.m_20280_(candidate) <= 20 * 20;
    }

    private static void teleportBesideOwner(ServerLevel level, Mob bird, LivingEntity owner) {
        BlockPos base = owner.m_20183_();
        // Offsets are tried nearest ring first, 2 then 3 blocks away, and heights from 3 above to
        // 3 below, so the first hit is a close, higher spot.
        for (int[] offset : new int[][]{{2,0},{-2,0},{0,2},{0,-2},{2,2},{-2,2},{2,-2},{-2,-2},{3,0},{-3,0},{0,3},{0,-3}}) {
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos pos = base.m_7918_(offset[0], dy, offset[1]);
                // A spot needs two air blocks for the bird and a non-air block beneath to stand
                // on.
                if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
                        && !level.m_8055_(pos.m_7495_()).m_60795_()) {
                    bird.m_6710_(null); bird.m_21573_().m_26573_();
                    bird.m_6021_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5);
                    // Marks the bird as moved so the new position is sent to clients.
                    bird.f_19812_ = true;
                    return;
                }
            }
        }
        // With no free spot the bird runs toward the owner instead.
        bird.m_21573_().m_5624_(owner, 1.5);
    }

    /**
     * Caps the explosion cooldown at 60 so a long cooldown set by the bird class never delays it
     * further.
     */
    private static void clampCooldown(Entity bird) {
        if (COOLDOWN_FIELD == null) return;
        try { if (COOLDOWN_FIELD.getInt(bird) > 60) COOLDOWN_FIELD.setInt(bird, 60); } catch (IllegalAccessException ignored) {}
    }

    private static LivingEntity owner(ServerLevel level, Entity bird) {
        UUID id = ownerId(bird);
        // A missing, unloaded or dead owner counts as no owner, so the bird behaves as wild for
        // that tick.
        return id != null && level.m_8791_(id) instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    private static UUID ownerId(Entity bird) {
        // With no owner field found this always returns null, so no bird can be tamed or toggled.
        try { return OWNER_FIELD != null && OWNER_FIELD.get(bird) instanceof UUID id ? id : null; }
        catch (IllegalAccessException e) { return null; }
    }

    private static void setOwner(Entity bird, UUID owner) {
        try { if (OWNER_FIELD != null) OWNER_FIELD.set(bird, owner); } catch (IllegalAccessException ignored) {}
    }

    private static boolean isSitting(Entity bird) {
        try { return SITTING_FIELD != null && SITTING_FIELD.getBoolean(bird); } catch (IllegalAccessException e) { return false; }
    }

    private static void setSitting(Entity bird, boolean sitting) {
        try { if (SITTING_FIELD != null) SITTING_FIELD.setBoolean(bird, sitting); } catch (IllegalAccessException ignored) {}
    }

    private static boolean isGunpowder(PlayerInteractEvent.EntityInteract event) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_());
        return key != null && key.toString().equals("minecraft:gunpowder");
    }

    private static boolean isCockikaze(Entity entity) {
        // Matches the exact class name, so subclasses are not treated as Cockikaze.
        return entity != null && entity.getClass().getName().equals(BIRD_CLASS);
    }

    private static void succeed(PlayerInteractEvent.EntityInteract event) {
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
