/*
 * Deploys five decoy entities of the arrowgadgets player_decoy type in a ring around a block,
 * dressed like the deploying player and each given a role: runner, digger, swordsman or archer.
 * Live clones are kept per level in CLONES. At the end of each server level tick, tick drives
 * every tracked clone by its role until it dies, disappears or its 160-tick life ends. Every 20
 * ticks attract turns nearby mobs against the clones. Level unload drops the tracking, and clones
 * read back from disk are refused.
 */
package com.cyremex;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DecoyDynamiteBehavior {
    private static final int RUNNER = 1;
    private static final int DIGGER = 2;
    private static final int SWORD = 3;
    private static final int ARCHER = 4;
    /**
     * Weak keys let an unloaded level be collected; lists are also removed once empty or on
     * unload.
     */
    private static final Map<ServerLevel, List<Clone>> CLONES = new WeakHashMap<>();

    private DecoyDynamiteBehavior() {
    }

    public static void deploy(ServerLevel level, BlockPos pos, Player player) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("arrowgadgets", "player_decoy"));
        // Without the decoy entity type registered, deploy does nothing at all, including the
        // particles.
        if (type == null) {
            return;
        }
        // The fifth slot takes a random role counted up from RUNNER, so one of the four roles
        // always appears twice.
        int second = RUNNER + level.f_46441_.m_188503_(4);
        int[] roles = { RUNNER, DIGGER, SWORD, ARCHER, second };
        double orbit = level.f_46441_.m_188500_() * Math.PI * 2.0;
        List<Clone> clones = CLONES.computeIfAbsent(level, ignored -> new ArrayList<>());

        for (int i = 0; i < roles.length; i++) {
            Entity raw = type.m_20615_(level);
            if (!(raw instanceof Mob clone)) {
                continue;
            }
            int role = roles[i];
            // Clones sit 72 degrees apart starting from a random angle. Example: with orbit 0 and
            // i 1, the angle is 72 degrees, outX is about 0.309 and outZ about 0.951, so the clone
            // stands about 0.37 east and 1.14 south of the block centre.
            double angle = orbit + i * Math.PI * 2.0 / roles.length;
            double outX = Math.cos(angle);
            double outZ = Math.sin(angle);
            double distance = 1.2;
            clone.m_7678_(pos.m_123341_() + 0.5 + outX * distance, pos.m_123342_() + 0.15, pos.m_123343_() + 0.5 + outZ * distance,
                    (float) (angle * 180.0 / Math.PI), 0.0f);
            configure(clone, player, role);
            clone.getPersistentData().m_128379_("CyreMexDynamiteClone", true);
            // Goals lie along each clone's own outward ray. Runners head 22 blocks out, swordsmen
            // and archers drift 5 blocks out, and diggers stay where they are.
            double goalDistance = role == RUNNER ? 22.0 : role == DIGGER ? 0.0 : 5.0;
            // Only clones the level accepted are tracked. Each expires 160 ticks after deployment
            // and acts no earlier than 10 ticks in.
            if (level.m_7967_(clone)) {
                clones.add(new Clone(clone.m_20148_(), player.m_20148_(), level.m_46467_() + 160L, role, outX, outZ,
                        clone.m_20185_() + outX * goalDistance, clone.m_20186_(), clone.m_20189_() + outZ * goalDistance,
                        level.m_46467_() + 10L));
            }
        }
        particles(level, "poof", pos, 55, 1.6, 1.2, 1.6, 0.06);
        particles(level, "campfire_cosy_smoke", pos, 24, 1.4, 0.8, 1.4, 0.025);
    }

    private static void configure(Mob clone, Player player, int role) {
        clone.m_21557_(true);
        clone.m_20242_(false);
        clone.m_20225_(true);
        clone.m_21530_();
        clone.m_21553_(false);
        clone.m_20124_(role == DIGGER ? Pose.CROUCHING : Pose.STANDING);
        clone.m_6593_(player.m_7755_());
        clone.m_20340_(false);
        try {
            clone.getClass().getMethod("setOwnerProfile", GameProfile.class).invoke(clone, player.m_36316_());
        } catch (ReflectiveOperationException ignored) {
            // Not every decoy entity offers an owner profile.
        }
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // Armour pieces are copied from the player with m_41777_, and each slot gets 0.0
            // through m_21409_.
            clone.m_8061_(slot, player.m_6844_(slot).m_41777_());
            clone.m_21409_(slot, 0.0f);
        }
        // Runners and any role outside the three listed get an empty main hand.
        clone.m_8061_(EquipmentSlot.MAINHAND, switch (role) {
            case DIGGER -> item("iron_pickaxe");
            case SWORD -> item("iron_sword");
            case ARCHER -> item("bow");
            default -> ItemStack.f_41583_;
        });
        clone.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
        clone.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Work is done once per tick, in the END phase, and only on server levels.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        List<Clone> clones = CLONES.get(level);
        if (clones == null) {
            return;
        }
        long now = level.m_46467_();
        for (Iterator<Clone> iterator = clones.iterator(); iterator.hasNext();) {
            Clone tracked = iterator.next();
            Entity entity = level.m_8791_(tracked.entity);
            // An entry is dropped when its entity is gone, is no longer a living Mob or has
            // reached its expiry tick; a leftover entity that is still present is discarded as
            // well.
            if (!(entity instanceof Mob clone) || !clone.m_6084_() || now >= tracked.expires) {
                if (entity != null && !entity.m_213877_()) {
                    entity.m_146870_();
                }
                iterator.remove();
                continue;
            }
            // The owner may be offline or in another level, in which case the role methods get
            // null.
            Player owner = level.m_8791_(tracked.owner) instanceof Player found ? found : null;
            act(level, tracked, clone, owner, now);
        }
        // Attraction runs every 20 ticks, since scanning a 48-block box around every clone is
        // costly.
        if (now % 20L == 0L) {
            attract(level, clones);
        }
        // Removing the empty list lets CLONES.get return null on later ticks, so idle levels
        // return early.
        if (clones.isEmpty()) {
            CLONES.remove(level);
        }
    }

    private static void act(ServerLevel level, Clone tracked, Mob clone, Player owner, long now) {
        // The clone's own target is cleared and m_20225_(true) is applied again every tick, so the
        // role logic alone steers the clone.
        clone.m_6710_(null);
        clone.m_20225_(true);
        if (tracked.role == RUNNER) {
            runner(tracked, clone);
        } else if (tracked.role == DIGGER) {
            digger(level, tracked, clone, now);
        } else if (tracked.role == SWORD) {
            swordsman(level, tracked, clone, owner, now);
        } else {
            archer(level, tracked, clone, owner, now);
        }
    }

    private static void runner(Clone tracked, Mob clone) {
        clone.m_20124_(Pose.STANDING);
        moveToward(clone, tracked.goalX, tracked.goalY, tracked.goalZ, 0.27);
    }

    private static void digger(ServerLevel level, Clone tracked, Mob clone, long now) {
        clone.m_20124_(Pose.CROUCHING);
        // Horizontal motion is zeroed and vertical motion kept, so the digger stays in place but
        // can still fall.
        clone.m_20334_(0.0, clone.m_20184_().f_82480_, 0.0);
        face(clone, clone.m_20185_(), clone.m_20186_() - 3.0, clone.m_20189_());
        // next spaces digs 10 ticks apart; it is reset at the end whether or not a block was
        // broken.
        if (now < tracked.next) {
            return;
        }
        BlockPos target = clone.m_20183_().m_7495_();
        BlockState state = level.m_8055_(target);
        // Blocks that pass the m_60795_ test or have a negative m_60800_ value are left alone.
        if (!state.m_60795_() && state.m_60800_(level, target) >= 0.0f) {
            clone.m_6674_(InteractionHand.MAIN_HAND);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), target.m_123341_() + 0.5,
                    target.m_123342_() + 0.8, target.m_123343_() + 0.5, 12, 0.28, 0.22, 0.28, 0.03);
            level.m_7471_(target, false);
        }
        // Checked again after the break so the clone also sinks into a gap that was already empty,
        // stepping 0.72 down each time.
        if (level.m_8055_(target).m_60795_()) {
            clone.m_6034_(clone.m_20185_(), clone.m_20186_() - 0.72, clone.m_20189_());
            clone.m_20334_(0.0, -0.08, 0.0);
        }
        tracked.next = now + 10L;
    }

    private static void swordsman(ServerLevel level, Clone tracked, Mob clone, Player owner, long now) {
        clone.m_20124_(Pose.STANDING);
        LivingEntity target = combatTarget(level, clone, owner, 16.0);
        if (target == null) {
            moveToward(clone, tracked.goalX, tracked.goalY, tracked.goalZ, 0.15);
            return;
        }
        face(clone, target.m_20185_(), target.m_20227_(0.65), target.m_20189_());
        // Distances from m_20280_ are compared with range squared in combatTarget, so 6.25 means
        // 2.5 blocks: beyond that the swordsman closes in, and within it it stops and strikes
        // every 14 ticks.
        if (clone.m_20280_(target) > 6.25) {
            moveToward(clone, target.m_20185_(), target.m_20186_(), target.m_20189_(), 0.19);
            return;
        }
        clone.m_20334_(0.0, clone.m_20184_().f_82480_, 0.0);
        if (now >= tracked.next) {
            clone.m_6674_(InteractionHand.MAIN_HAND);
            clone.m_7327_(target);
            tracked.next = now + 14L;
        }
    }

    private static void archer(ServerLevel level, Clone tracked, Mob clone, Player owner, long now) {
        clone.m_20124_(Pose.STANDING);
        LivingEntity target = combatTarget(level, clone, owner, 20.0);
        if (target == null) {
            moveToward(clone, tracked.goalX, tracked.goalY, tracked.goalZ, 0.12);
            return;
        }
        // Archers never approach; they stand, turn to the target and fire every 28 ticks.
        clone.m_20334_(0.0, clone.m_20184_().f_82480_, 0.0);
        face(clone, target.m_20185_(), target.m_20227_(0.65), target.m_20189_());
        if (now >= tracked.next) {
            shoot(level, clone, target);
            tracked.next = now + 28L;
        }
    }

    private static LivingEntity combatTarget(ServerLevel level, Mob clone, Player owner, double range) {
        LivingEntity best = null;
        // Starting at range squared also rejects candidates in the corners of the cube-shaped
        // search box that lie beyond range.
        double bestDistance = range * range;
        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, clone.m_20191_().m_82400_(range))) {
            // Skips the clone itself, its owner, dead entities, other clones and anything that is
            // neither a Mob nor a Player.
            if (candidate == clone || candidate == owner || !candidate.m_6084_() || candidate.getPersistentData().m_128471_("CyreMexDynamiteClone")
                    || !(candidate instanceof Mob || candidate instanceof Player)) {
                continue;
            }
            if (candidate instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                continue;
            }
            double distance = clone.m_20280_(candidate);
            // The nearest candidate that also passes the m_21574_ check wins, so a closer target
            // failing that check is passed over.
            if (distance < bestDistance && clone.m_21574_().m_148306_(candidate)) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static void attract(ServerLevel level, List<Clone> clones) {
        for (Clone tracked : clones) {
            Entity raw = level.m_8791_(tracked.entity);
            if (!(raw instanceof LivingEntity clone)) {
                continue;
            }
            Entity owner = level.m_8791_(tracked.owner);
            for (Mob mob : level.m_45976_(Mob.class, clone.m_20191_().m_82400_(48.0))) {
                if (mob == clone || mob.getPersistentData().m_128471_("CyreMexDynamiteClone") || !mob.m_6084_()) {
                    continue;
                }
                // Hostile mobs, mobs aimed at the owner and mobs aimed at any player are
                // redirected. A mob near several clones ends up targeting whichever clone is
                // checked last.
                if (mob instanceof Enemy || owner != null && mob.m_5448_() == owner || mob.m_5448_() instanceof Player) {
                    mob.m_6710_(clone);
                }
            }
        }
    }

    private static void shoot(ServerLevel level, Mob clone, LivingEntity target) {
        Vec3 origin = new Vec3(clone.m_20185_(), clone.m_20227_(0.75), clone.m_20189_());
        // Aim runs from chest height on the clone to slightly lower on the target and is
        // normalised, so arrow speed does not depend on distance.
        Vec3 aim = new Vec3(target.m_20185_(), target.m_20227_(0.60), target.m_20189_()).m_82546_(origin).m_82541_();
        Arrow arrow = new Arrow(level, clone);
        arrow.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // Example: a target due east gives an aim of (1, 0, 0) and an arrow motion of (1.65, 0,
        // 0).
        arrow.m_20256_(aim.m_82490_(1.65));
        level.m_7967_(arrow);
        clone.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * Moves on the horizontal plane only and keeps the current vertical motion. Example: dx 3 and
     * dz 4 give a length of 5, so at speed 0.27 the motion is (0.162, y, 0.216).
     */
    private static void moveToward(Mob clone, double x, double y, double z, double speed) {
        double dx = x - clone.m_20185_();
        double dz = z - clone.m_20189_();
        double length = Math.sqrt(dx * dx + dz * dz);
        // Within 0.15 blocks of the goal the clone stops, which avoids jitter around the point.
        if (length < 0.15) {
            clone.m_20334_(0.0, clone.m_20184_().f_82480_, 0.0);
            return;
        }
        double motionX = dx / length * speed;
        double motionZ = dz / length * speed;
        clone.m_20334_(motionX, clone.m_20184_().f_82480_, motionZ);
        // The clone looks at a point eight motion steps ahead, at the goal height plus 0.9.
        face(clone, clone.m_20185_() + motionX * 8.0, y + 0.9, clone.m_20189_() + motionZ * 8.0);
    }

    private static void face(Mob clone, double x, double y, double z) {
        clone.m_21563_().m_24950_(x, y, z, 70.0f, 70.0f);
        double dx = x - clone.m_20185_();
        double dz = z - clone.m_20189_();
        // Under 0.01 blocks away horizontally the direction is undefined, so the body yaw is left
        // unchanged.
        if (dx * dx + dz * dz < 0.0001) {
            return;
        }
        // Example: a target straight along +z gives a yaw of 0, and one along +x gives -90.
        float yaw = (float) (Math.atan2(-dx, dz) * 180.0 / Math.PI);
        clone.m_146922_(yaw);
        clone.m_5616_(yaw);
        clone.m_5618_(yaw);
    }

    private static ItemStack item(String path) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", path));
        // An item missing from the registry gives an empty stack, leaving the hand bare.
        return item == null ? ItemStack.f_41583_ : new ItemStack(item);
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        // Drops the level's clone list so an unloaded level is not ticked or kept in the map.
        if (event.getLevel() instanceof ServerLevel level) {
            CLONES.remove(level);
        }
    }

    /**
     * A clone read back from disk (its chunk unloaded or the server stopped) is no longer tracked,
     * so it is kept out instead of standing in the world for good.
     */
    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk() && event.getEntity().getPersistentData().m_128471_("CyreMexDynamiteClone")) {
            event.setCanceled(true);
        }
    }

    private static void particles(ServerLevel level, String id, BlockPos pos, int count, double spreadX, double spreadY,
            double spreadZ, double speed) {
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minecraft", id));
        // Only particle types that need no extra options can be spawned here; any other id is
        // skipped silently.
        if (type instanceof SimpleParticleType simple) {
            level.m_8767_(simple, pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, count, spreadX, spreadY,
                    spreadZ, speed);
        }
    }

    /**
     * Tracking record for one deployed clone, matched to its entity and owner by UUID. next is the
     * earliest tick at which the role's next timed action may run.
     */
    static final class Clone {
        final UUID entity;
        final UUID owner;
        final long expires;
        final int role;
        final double dx;
        final double dz;
        final double goalX;
        final double goalY;
        final double goalZ;
        long next;

        Clone(UUID entity, UUID owner, long expires, int role, double dx, double dz, double goalX, double goalY,
                double goalZ, long next) {
            this.entity = entity;
            this.owner = owner;
            this.expires = expires;
            this.role = role;
            this.dx = dx;
            this.dz = dz;
            this.goalX = goalX;
            this.goalY = goalY;
            this.goalZ = goalZ;
            this.next = next;
        }
    }
}
