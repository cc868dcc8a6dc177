/*
 * Registers Forge event handlers that add behaviour to the mod's own entities and to wardens,
 * chickens and primed TNT. Feeding gunpowder to an ownerless Scragbird sets its owner. Wardens get
 * a persistent tag when they join a non-client level. Each server tick after the tick's work, one
 * loop checks every entity and picks a branch by type or persistent tag. Three reflected fields
 * are shared state, and every use first checks whether the field is null.
 */
package com.cyremex;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ExplosiveGadgetsEnhancements {
    /**
     * Colour values are RGB floats from 0 to 1; the last argument is particle scale.
     */
    private static final DustParticleOptions POISON_DUST = new DustParticleOptions(new Vector3f(0.18F, 0.95F, 0.08F), 2.3F);
    private static final DustParticleOptions DECAY_DUST = new DustParticleOptions(new Vector3f(0.23F, 0.08F, 0.16F), 2.0F);
    private static final Field MODE_FIELD;
    private static final Field COOLDOWN_FIELD;
    private static final Field OWNER_FIELD;

    // Private fields of the mod's own entity classes, reached by reflection; left null if missing.
    static {
        // All three lookups sit in one try, so one failure leaves that field and every later one
        // null. If ChargedTntEntity is missing, cooldown and owner stay null as well.
        Field mode = null, cooldown = null, owner = null;
        try {
            mode = Class.forName("com.cyremex.CyreMexMod$ChargedTntEntity").getDeclaredField("mode");
            mode.setAccessible(true);
            Class<?> bird = Class.forName("com.cyremex.CyreMexMod$ScragbirdEntity");
            cooldown = bird.getDeclaredField("explosionCooldown");
            cooldown.setAccessible(true);
            owner = bird.getDeclaredField("ownerUUID");
            owner.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {
        }
        MODE_FIELD = mode;
        COOLDOWN_FIELD = cooldown;
        OWNER_FIELD = owner;
    }

    private ExplosiveGadgetsEnhancements() {}

    /**
     * Runs on both sides, but it only acts on the server.
     */
    @SubscribeEvent
    public static void tame(PlayerInteractEvent.EntityInteract event) {
        Entity target = event.getTarget();
        if (!target.getClass().getName().equals("com.cyremex.CyreMexMod$ScragbirdEntity")) return;
        ResourceLocation item = ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_());
        // A missing registry key, any item other than gunpowder, or a client-side level ends the
        // method before any change. The event is then left uncancelled.
        if (item == null || !item.toString().equals("minecraft:gunpowder") || !(event.getLevel() instanceof ServerLevel)) return;
        try {
            // Only an ownerless bird is tamed. An owned bird is left alone, and the interaction
            // goes on to other handlers.
            if (OWNER_FIELD != null && OWNER_FIELD.get(target) == null) {
                OWNER_FIELD.set(target, event.getEntity().m_20148_());
                if (target instanceof Mob mob) mob.m_21530_();
                // One gunpowder is used unless the player's m_7500_ check is true.
                if (!event.getEntity().m_7500_()) event.getItemStack().m_41774_(1);
                event.getEntity().m_5661_(Component.m_237113_("Cockikaze tamed"), true);
                // Cancelling with SUCCESS stops any other handling of this interaction.
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        } catch (IllegalAccessException ignored) {
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // The flag is stored in persistent data, so the tick handler can find this warden on later
        // ticks.
        if (event.getEntity() instanceof Warden warden && !event.getLevel().f_46443_) {
            warden.m_21530_();
            warden.getPersistentData().m_128379_("CyreMexAggressiveWarden", true);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase on a ServerLevel is handled, so each tick runs the loop once.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // A copy is walked, since TNT below is discarded and a nuke adds entities while it runs.
        List<Entity> entities = new ArrayList<>();
        level.m_8583_().forEach(entities::add);
        for (Entity entity : entities) {
            if (entity instanceof Chicken chicken && chicken.getPersistentData().m_128471_("CyreMexChicken")) {
                chicken.m_21557_(false);
                // Only a chicken with no target gets a new move, and only on ticks divisible by
                // 80. Each axis offset is a random value times 8, minus 4.
                if (chicken.m_5448_() == null && chicken.f_19797_ % 80 == 0) {
                    chicken.m_21573_().m_26519_(chicken.m_20185_() + level.f_46441_.m_188500_() * 8.0D - 4.0D, chicken.m_20186_(), chicken.m_20189_() + level.f_46441_.m_188500_() * 8.0D - 4.0D, 1.0D);
                }
            }
            if (entity instanceof Warden warden && warden.getPersistentData().m_128471_("CyreMexAggressiveWarden")) {
                // Wardens search only on every tenth tick of their own age. Every other tick skips
                // them with continue, so no TNT branch runs for them.
                if (warden.f_19797_ % 10 != 0) continue;
                LivingEntity nearest = null;
                // The bound starts at 64*64, so only candidates whose m_20280_ value is under 4096
                // can win. A corner of the 64-block box fails this test.
                double best = 64.0D * 64.0D;
                for (LivingEntity candidate : level.m_45976_(LivingEntity.class, new AABB(warden.m_20182_(), warden.m_20182_()).m_82400_(64.0D))) {
                    // The warden itself, dead entities, armor stands and players who pass m_7500_
                    // are never chosen.
                    if (candidate == warden || !candidate.m_6084_() || candidate instanceof ArmorStand) continue;
                    if (candidate instanceof Player player && player.m_7500_()) continue;
                    double dist = warden.m_20280_(candidate);
                    if (dist < best) {
                        best = dist;
                        nearest = candidate;
                    }
                }
                if (nearest != null) {
                    warden.m_219387_(nearest, 150, false);
                    warden.m_219459_(nearest);
                }
                continue;
            }
            if (entity instanceof Mob mob && entity.getClass().getName().equals("com.cyremex.CyreMexMod$ScragbirdEntity")) {
                try {
                    // The cooldown is capped at 60 on every tick, before the every-tenth-tick
                    // check below. A value of 200 becomes 60.
                    if (COOLDOWN_FIELD != null && COOLDOWN_FIELD.getInt(entity) > 60) {
                        COOLDOWN_FIELD.setInt(entity, 60);
                    }
                } catch (IllegalAccessException ignored) {
                }
                if (mob.f_19797_ % 10 != 0) continue;
                // The current target is dropped unless it is an Enemy, within 10 blocks (squared
                // 100) and passes the m_148306_ check.
                if (mob.m_5448_() != null && (!(mob.m_5448_() instanceof Enemy) || mob.m_20280_(mob.m_5448_()) > 10.0D * 10.0D || !mob.m_21574_().m_148306_(mob.m_5448_()))) {
                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                }
                LivingEntity target = null;
                double best = 10.0D * 10.0D;
                for (LivingEntity candidate : level.m_45976_(LivingEntity.class, new AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(10.0D))) {
                    // Besides the Enemy and m_148306_ checks, other birds of the same class are
                    // skipped, so two birds never target each other.
                    if (candidate == entity || !candidate.m_6084_() || !(candidate instanceof Enemy) || candidate instanceof ArmorStand || candidate.getClass() == entity.getClass() || !mob.m_21574_().m_148306_(candidate)) continue;
                    double dist = entity.m_20280_(candidate);
                    if (dist < best) {
                        best = dist;
                        target = candidate;
                    }
                }
                if (target != null) {
                    mob.m_6710_(target);
                    mob.m_21573_().m_5624_(target, 1.35D);
                    mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
                }
                continue;
            }
            // Everything from here on applies only to primed TNT.
            if (!(entity instanceof PrimedTnt tnt)) continue;
            // Web TNT acts once its fuse is at or below 2. It then places webs and is discarded
            // before it can reach the mod's own handling.
            if (entity.getPersistentData().m_128471_("CyreMexWebTnt") && tnt.m_32100_() <= 2) {
                Block web = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "cobweb"));
                BlockPos center = entity.m_20183_();
                // 420 random offsets are tried, and repeats are possible. Offsets fall in -10..10
                // for x and z and -5..5 for y, and each must lie within a sphere of radius 10. For
                // example, (6,4,7) gives 36+16+49=101, which is over 100, so it is skipped.
                for (int i = 0; i < 420; i++) {
                    int dx = level.f_46441_.m_188503_(21) - 10;
                    int dy = level.f_46441_.m_188503_(11) - 5;
                    int dz = level.f_46441_.m_188503_(21) - 10;
                    if (dx * dx + dy * dy + dz * dz <= 100) {
                        BlockPos pos = center.m_7918_(dx, dy, dz);
                        // Only cells that pass m_60795_ are filled, so existing blocks are kept.
                        if (level.m_8055_(pos).m_60795_()) level.m_7731_(pos, web.m_49966_(), 2);
                    }
                }
                level.m_8767_(DECAY_DUST, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 300, 9.0, 4.0, 9.0, 0.03);
                entity.m_146870_();
                continue;
            }
            // Any other primed TNT is left to vanilla handling.
            if (!entity.getClass().getName().equals("com.cyremex.CyreMexMod$ChargedTntEntity")) continue;
            // An empty or "null" mode string matches no branch, so the TNT behaves as usual.
            String mode = modeName(entity);
            int fuse = tnt.m_32100_();
            // Starvation acts on every player within the 16-block box, then discards the TNT so it
            // does not explode.
            if (mode.equals("STARVATION") && fuse <= 2) {
                for (Player player : level.m_45976_(Player.class, new AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(16.0D))) {
                    player.m_36324_().m_38705_(0);
                    player.m_36324_().m_38717_(0.0F);
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 1));
                }
                level.m_8767_(DECAY_DUST, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 90, 4.0, 2.0, 4.0, 0.01);
                entity.m_146870_();
            } else if (mode.equals("POISON") && fuse == 2) {
                level.m_8767_(POISON_DUST, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 420, 15.5, 5.0, 15.5, 0.025);
                for (LivingEntity living : level.m_45976_(LivingEntity.class, new AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(32.0D))) {
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 900, 2));
                }
            } else if (mode.equals("DECAY") && fuse == 2) {
                level.m_8767_(DECAY_DUST, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 520, 15.5, 6.0, 15.5, 0.035);
            } else if (mode.equals("NUCLEAR_FALLING")) {
                // The siren call runs on every tick while this TNT exists. This handler does not
                // check whether a siren is already running.
                NukeEffects.startSiren(level, entity);
                // The persistent flag makes sure detonate runs at most once, even if discarding
                // the TNT is delayed.
                if (fuse <= 2 && !entity.getPersistentData().m_128471_("CyreMexNukeDamageApplied")) {
                    entity.getPersistentData().m_128379_("CyreMexNukeDamageApplied", true);
                    NukeEffects.detonate(level, entity);
                    entity.m_146870_();
                }
            }
        }
    }

    /**
     * Returns the field's value through String.valueOf, which turns a null into "null". It returns
     * "" when the field was not found or cannot be read.
     */
    private static String modeName(Entity entity) {
        if (MODE_FIELD == null) return "";
        try {
            return String.valueOf(MODE_FIELD.get(entity));
        } catch (IllegalAccessException ignored) {
            return "";
        }
    }

    /**
     * Converts the name to a constant of the field's enum type. An unknown name throws
     * IllegalArgumentException, which is caught, and the field is left unchanged.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setMode(Entity entity, String name) {
        if (MODE_FIELD == null) return;
        try {
            MODE_FIELD.set(entity, Enum.valueOf((Class<? extends Enum>) MODE_FIELD.getType(), name));
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
        }
    }
}
