/*
 * Drives a scripted world through `World.run` console commands, `placeAndLight` and tick counts,
 * then asserts the blocks and entities each charge leaves behind. Each test builds its own
 * `World`, so nothing carries over between tests. Positions are fixed coordinates. The player is
 * usually moved well away before ticking so that blasts near the origin miss it. Shared helpers
 * gather entities of one class from a fixed region, pick one by its x and z, or test for a given
 * status effect.
 */
package com.cyremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;

/** Every charge of CyreMexMod, placed, lit and watched from the console. */
class ChargeJobsTest {
    /**
     * Searches one fixed box from -500 to 500 on x and z and from -64 to 320 in height. Every test
     * keeps its entities inside it, and an entity outside the box is silently missing from the
     * list.
     */
    private static <T extends Entity> List<T> all(World world, Class<T> type) {
        return world.level.m_45976_(type, new AABB(-500, -64, -500, 500, 320, 500));
    }

    /**
     * Matches only on the x and z read from `m_20183_`, so height is ignored. If several entities
     * match, the first in list order wins. If none match, `orElseThrow` throws
     * `NoSuchElementException` and the test fails there.
     */
    private static <T extends Entity> T at(World world, Class<T> type, int x, int z) {
        return all(world, type).stream().filter(e -> e.m_20183_().m_123341_() == x && e.m_20183_().m_123343_() == z).findFirst().orElseThrow();
    }

    /**
     * Compares effects by identity (`==`), so it only finds the exact registered instance, such as
     * a `MobEffects` constant.
     */
    private static boolean affected(LivingEntity entity, MobEffect effect) {
        return entity.getActiveEffects().stream().anyMatch(instance -> instance.getEffect() == effect);
    }

    @Test
    void blastChargesExplodeWithTheirPower() {
        World world = new World();
        // The player is moved 100 blocks east before anything is lit, so neither blast reaches it.
        world.run("tp 100 64 0");
        world.placeAndLight("tnt_tiny", 0, 0);
        world.placeAndLight("tnt_2x", 40, 0);
        world.run("tick 81");
        // The tiny charge's depth is bracketed between y 62 (tested with `m_60795_`) and dirt left
        // at y 61. The 2x charge's depth is bracketed between y 59 and stone at y 57. A power
        // change that moves either depth breaks these checks.
        assertTrue(world.block(0, 62, 0).m_60795_());
        assertEquals("minecraft:dirt", world.id(0, 61, 0));
        assertTrue(world.block(40, 59, 0).m_60795_());
        assertEquals("minecraft:stone", world.id(40, 57, 0));
    }

    @Test
    void craterChargesCarveACraterOverTheFollowingTicks() {
        World world = new World();
        world.run("tp 100 64 0");
        world.placeAndLight("tnt_5x", 0, 0);
        world.run("tick 81");
        // The box is 25 by 14 by 25, which is 8750 cells around the charge at the origin.
        int first = world.count("minecraft:air", -12, 50, -12, 12, 63, 12);
        world.run("tick");
        int second = world.count("minecraft:air", -12, 50, -12, 12, 63, 12);
        // Requires the crater to grow across ticks rather than appear at once, by at most 96 cells
        // in the one tick measured.
        assertTrue(first > 0 && second > first && second - first <= 96, first + " then " + second);
        world.run("tick 100");
        assertTrue(world.count("minecraft:air", -12, 50, -12, 12, 63, 12) > 1000);
        assertTrue(world.block(0, 57, 0).m_60795_());
        assertEquals("minecraft:stone", world.id(0, 53, 0));
    }

    @Test
    void miningChargeDigsTunnelsKeepingOres() {
        World world = new World();
        // Clears 0 50 0 and places the charge on top of the diamond ore at 0 49 0, so the charge
        // sits at 0 50 0 between two ores. Flint and steel is then used on the charge's top face.
        world.run("tp 100 64 100", "setblock 0 50 0 minecraft:air", "setblock 1 50 0 minecraft:coal_ore",
                "setblock 0 49 0 minecraft:diamond_ore", "give tnt_mining", "use 0 49 0 up",
                "give minecraft:flint_and_steel", "use 0 50 0 up", "tick 200");
        assertTrue(world.count("minecraft:air", -80, 30, -80, 80, 59, 80) > 5000);
        // Air in the strips at z -80 to -30 and z 30 to 80 shows that the tunnels reach at least
        // 30 blocks out along z.
        assertTrue(world.count("minecraft:air", -80, 30, -80, 80, 59, -30) + world.count("minecraft:air", -80, 30, 30, 80, 59, 80) > 0);
        assertEquals("minecraft:coal_ore", world.id(1, 50, 0));
        assertEquals("minecraft:diamond_ore", world.id(0, 49, 0));
        assertTrue(world.block(-1, 50, 0).m_60795_() && world.block(0, 50, 1).m_60795_());
    }

    @Test
    void tunnelChargesDigAlongTheFacingTheyWerePlacedWith() {
        World world = new World();
        // Builds both charges in one world 300 blocks apart. For each, the player stands at z -5
        // with yaw 0 and pitch 0, and the two cells above the ground at z 0 are emptied. The
        // charge ends up at y 62, one below the surface.
        for (int x : new int[] {0, 300}) {
            world.run("tp " + x + " 64 -5 0 0", "setblock " + x + " 63 0 minecraft:air", "setblock " + x + " 62 0 minecraft:air",
                    "give " + (x == 0 ? "tnt_tunnel_straight" : "tnt_tunnel_cross"), "use " + x + " 61 0 up",
                    "give minecraft:flint_and_steel", "use " + x + " 62 0 up");
        }
        // The player waits at 150 64 -50, between both sites and clear of all arms.
        world.run("tp 150 64 -50", "tick 181");
        // 5 wide (x -2..2) times 80 long (z 1..80) is 400, so every cell of the forward run is
        // air.
        assertEquals(400, world.count("minecraft:air", -2, 62, 1, 2, 62, 80));
        // Nothing behind (z -10..-1) or beside (x 3..10) the straight charge may be dug: it cuts
        // one way only.
        assertEquals(0, world.count("minecraft:air", -10, 62, -10, 10, 62, -1) + world.count("minecraft:air", 3, 62, -2, 10, 62, 2));
        assertEquals(400, world.count("minecraft:air", 298, 62, 1, 302, 62, 80));
        // The cross charge's back, east and west arms each count 5 by 56 = 280, for example x
        // 301..356 is 56 cells. The forward arm matches the straight charge at 400.
        assertEquals(280, world.count("minecraft:air", 298, 62, -56, 302, 62, -1));
        assertEquals(280, world.count("minecraft:air", 301, 62, -2, 356, 62, 2));
        assertEquals(280, world.count("minecraft:air", 244, 62, -2, 299, 62, 2));
    }

    @Test
    void fluidChargesFillTheReplaceableCellsBelowWithSourceFluid() {
        World world = new World();
        // Opens a two-cell pocket at 2 63 2 and 2 62 2 inside the water charge's reach, to show
        // the fluid fills it.
        world.run("tp 100 64 100", "setblock 2 63 2 minecraft:air", "setblock 2 62 2 minecraft:air");
        world.placeAndLight("tnt_water", 0, 0);
        world.placeAndLight("tnt_lava", 40, 0);
        world.run("tick 120");
        // 171 equals the 13 by 13 layer at y 64 (169 cells) plus the two pocket cells.
        assertEquals(171, world.count("minecraft:water", -6, 58, -6, 6, 64, 6));
        assertEquals("minecraft:water", world.id(2, 62, 2));
        // 81 equals the full 9 by 9 layer at y 64 around the lava charge. With no pocket there, no
        // lava lies below that layer.
        assertEquals(81, world.count("minecraft:lava", 36, 60, -4, 44, 64, 4));
        assertEquals(0, world.count("minecraft:water", -10, 65, -10, 10, 70, 10) + world.count("minecraft:lava", 30, 65, -10, 50, 70, 10));
    }

    @Test
    void spongeChargeDrainsEveryFluidCellInRange() {
        World world = new World();
        // Fluid is placed at varied heights and offsets up to 9 from the charge. The cell at 12 64
        // 0 lies outside the 21-wide box checked afterwards and must survive.
        world.run("tp 100 64 100", "setblock 5 64 5 minecraft:water", "setblock -6 63 0 minecraft:lava", "setblock 0 60 -9 minecraft:water",
                "setblock 12 64 0 minecraft:water");
        world.placeAndLight("tnt_sponge", 0, 0);
        world.run("tick 190");
        assertEquals(0, world.count("minecraft:water", -10, 54, -10, 10, 74, 10) + world.count("minecraft:lava", -10, 54, -10, 10, 74, 10));
        assertEquals("minecraft:water", world.id(12, 64, 0));
    }

    @Test
    void nitroGoesOffShortlyWhenALivingEntityStepsIntoIt() {
        World world = new World();
        // The charge is placed on 0 63 0 and so sits at 0 64 0. After 20 idle ticks it must still
        // be a block.
        world.run("tp 100 64 0", "give tnt_nitro", "use 0 63 0 up", "tick 20");
        assertEquals("tnt_ultra:tnt_nitro", world.id(0, 64, 0));
        world.run("summon minecraft:chicken 0 64 0", "tick");
        assertTrue(world.block(0, 64, 0).m_60795_());
        // One tick after the chicken appears, the block is gone and the charge entity's `m_32100_`
        // is at most 10. Ten more ticks then leave no chicken anywhere in the search box.
        assertTrue(all(world, CyreMexMod.ChargedTntEntity.class).get(0).m_32100_() <= 10);
        world.run("tick 10");
        assertTrue(all(world, Chicken.class).isEmpty());
    }

    @Test
    void forestChargePlantsTreesAroundTheSpotOverTime() {
        World world = new World();
        world.run("tp 300 64 0");
        world.placeAndLight("tnt_forest", 0, 0);
        world.run("tick 90");
        // Sums three log kinds on the y 64 layer of a 141 by 141 square. The same sum is taken 60
        // ticks later to show planting continues over time.
        int early = world.count("minecraft:oak_log", -70, 64, -70, 70, 64, 70) + world.count("minecraft:birch_log", -70, 64, -70, 70, 64, 70)
                + world.count("minecraft:dark_oak_log", -70, 64, -70, 70, 64, 70);
        world.run("tick 60");
        int later = world.count("minecraft:oak_log", -70, 64, -70, 70, 64, 70) + world.count("minecraft:birch_log", -70, 64, -70, 70, 64, 70)
                + world.count("minecraft:dark_oak_log", -70, 64, -70, 70, 64, 70);
        assertTrue(later > early && later >= 15, early + " then " + later);
        // Oak and dark oak logs must stay out of the 9 by 9 core around the charge. Birch is not
        // checked there.
        assertEquals(0, world.count("minecraft:oak_log", -4, 64, -4, 4, 70, 4) + world.count("minecraft:dark_oak_log", -4, 64, -4, 4, 70, 4));
    }

    @Test
    void treeRemovalChargeClearsLogsAndLeavesWithinItsRadius() {
        World world = new World();
        // Logs and leaves at x -31 must go while cobblestone there stays. The log at x -34 stays,
        // so the charge's reach on x lies between 31 and 34 blocks.
        world.run("tp 100 64 100", "setblock -31 64 0 minecraft:oak_log", "setblock -31 65 0 minecraft:oak_leaves",
                "setblock -31 64 3 minecraft:birch_log", "setblock -31 64 -3 minecraft:cobblestone", "setblock -34 64 0 minecraft:oak_log");
        world.placeAndLight("tnt_tree_removal", 0, 0);
        world.run("tick 190");
        assertTrue(world.block(-31, 64, 0).m_60795_() && world.block(-31, 65, 0).m_60795_() && world.block(-31, 64, 3).m_60795_());
        assertEquals("minecraft:cobblestone", world.id(-31, 64, -3));
        assertEquals("minecraft:oak_log", world.id(-34, 64, 0));
    }

    @Test
    void lightningChargeStrikesMobsThenLightningTargetsThenTheSurface() {
        World world = new World();
        world.run("tp 100 64 0", "summon minecraft:zombie 10 64 0", "setblock -29 64 0 minecraft:lightning_rod");
        world.placeAndLight("tnt_lightning", 0, 0);
        // After 79 ticks, the next 80 single ticks each record the position of every bolt whose
        // `f_19797_` is 0. The expected total of 24 depends on that filter.
        world.run("tick 79");
        List<BlockPos> bolts = new ArrayList<>();
        for (int tick = 0; tick < 80; tick++) {
            world.run("tick");
            all(world, LightningBolt.class).stream().filter(bolt -> bolt.f_19797_ == 0).forEach(bolt -> bolts.add(bolt.m_20183_()));
        }
        assertEquals(24, bolts.size());
        assertEquals(new BlockPos(10, 64, 0), bolts.get(0));
        // The zombie at 10 64 0 is struck first and the rod at -29 64 0 third. The second bolt is
        // not checked, and bolts 3 to 23 only need to land at height 64.
        assertEquals(new BlockPos(-29, 64, 0), bolts.get(2));
        assertTrue(bolts.subList(3, 24).stream().allMatch(pos -> pos.m_123342_() == 64), bolts.toString());
        assertTrue(all(world, Zombie.class).get(0).m_21223_() < 20.0F);
    }

    @Test
    void blizzardChargeSlowsFreezesSnowsAndPutsOutFireInTheArea() {
        World world = new World();
        // The water at 5 63 5 and the fire at 0 64 -20 lie inside the reach. The water at 30 63 0
        // and the fire at 0 64 -30 lie outside and must be unchanged.
        world.run("tp -8 64 0", "summon minecraft:zombie 8 64 0", "setblock 5 63 5 minecraft:water", "setblock 30 63 0 minecraft:water",
                "setblock 0 64 -20 minecraft:fire", "setblock 0 64 -30 minecraft:fire");
        world.placeAndLight("tnt_blizzard", 0, 0);
        world.run("tick 81");
        Zombie zombie = all(world, Zombie.class).get(0);
        // Right after the blast the zombie needs effect `f_19597_` and `m_146888_` of at least
        // 180. The player at -8 64 0 gets the same effect.
        assertTrue(affected(zombie, MobEffects.f_19597_) && zombie.m_146888_() >= 180 && affected(world.player, MobEffects.f_19597_));
        world.run("tick 80");
        // 80 ticks later the zombie's `m_21223_` is exactly 10 while the player's is still 20, so
        // only the mob takes damage.
        assertEquals(10.0F, zombie.m_21223_());
        assertEquals(20.0F, world.player.m_21223_());
        assertEquals("minecraft:ice", world.id(5, 63, 5));
        assertEquals("minecraft:water", world.id(30, 63, 0));
        assertEquals("minecraft:air", world.id(0, 64, -20));
        assertEquals("minecraft:fire", world.id(0, 64, -30));
        // The snow layer at y 64 is a 53 by 53 square, 2809 cells, and over 1000 of them must hold
        // snow or snow blocks.
        assertTrue(world.count("minecraft:snow", -26, 64, -26, 26, 64, 26) + world.count("minecraft:snow_block", -26, 64, -26, 26, 64, 26) > 1000);
    }

    @Test
    void fireChargeBlastsThenSetsFiresAndBurnsMobs() {
        World world = new World();
        world.run("tp 100 64 0", "summon minecraft:zombie 9 64 9");
        world.placeAndLight("tnt_fire", 0, 0);
        world.run("tick 81");
        Zombie zombie = all(world, Zombie.class).get(0);
        assertTrue(zombie.m_21223_() < 20.0F && zombie.isOnFire());
        assertTrue(world.count("minecraft:fire", -10, 64, -10, 10, 64, 10) > 5);
    }

    @Test
    void chickenChargesReleaseNamedChickensAndExplosiveOnesBlowUpWhenKilled() {
        World world = new World();
        world.run("tp 300 64 0");
        // The explosive chickens come from x 0 and the plain ones from x 100, so x < 50 or x > 50
        // later tells the two groups apart.
        world.placeAndLight("tnt_explosive_chicken", 0, 0);
        world.placeAndLight("tnt_chicken", 100, 0);
        world.run("tick 190");
        List<Chicken> chickens = all(world, Chicken.class);
        // 200 is the total of both charges. The split between them is not checked.
        assertEquals(200, chickens.size());
        assertTrue(chickens.stream().allMatch(c -> "chicken".equals(c.m_7770_().getString()) && c.save().m_128471_("CustomNameVisible")));
        Chicken plain = chickens.stream().filter(c -> c.m_20185_() > 50).findFirst().orElseThrow();
        // Killing a plain chicken must leave every remaining chicken at `m_21223_` 20. Killing an
        // explosive one must hurt at least one chicken still near x 0.
        world.run("attack " + plain.m_19879_() + " 100", "tick 2");
        assertTrue(all(world, Chicken.class).stream().allMatch(c -> c.m_21223_() == 20.0F));
        Chicken explosive = chickens.stream().filter(c -> c.m_20185_() < 50).findFirst().orElseThrow();
        world.run("attack " + explosive.m_19879_() + " 100", "tick 2");
        assertTrue(all(world, Chicken.class).stream().anyMatch(c -> c.m_21223_() < 20.0F && c.m_20185_() < 50));
    }

    @Test
    void chickenChargeBrokenWithShearsStaysUnprimedAndWithAnythingElseGoesOff() {
        World world = new World();
        // Two chicken charges sit at 0 64 0 and 3 64 0. The one at x 0 is broken holding shears
        // and the one at x 3 holding a stick.
        world.run("give tnt_chicken", "use 0 63 0 up", "give tnt_chicken", "use 3 63 0 up",
                "give minecraft:shears", "break 0 64 0", "give minecraft:stick", "break 3 64 0");
        assertEquals(0, world.count("tnt_ultra:tnt_chicken", 0, 64, 0, 3, 64, 0));
        // Neither block remains. The list holds exactly one charge entity, the one at x 3, so
        // breaking with shears spawns none.
        assertEquals(List.of(at(world, CyreMexMod.ChargedTntEntity.class, 3, 0)), all(world, CyreMexMod.ChargedTntEntity.class));
    }

    @Test
    void tntRainDropsFifteenPrimedTntOwnedByTheIgniter() {
        World world = new World();
        world.run("tp 100 64 0");
        world.placeAndLight("tnt_rain", 0, 0);
        world.run("tick 81", "tick 30");
        List<PrimedTnt> rain = all(world, PrimedTnt.class);
        assertEquals(15, rain.size());
        // Every dropped primed TNT must have `m_19749_` equal to the player and be above y 64.
        assertTrue(rain.stream().allMatch(tnt -> tnt.m_19749_() == world.player && tnt.m_20186_() > 64), rain.toString());
    }

    @Test
    void nuclearChargeCallsAFallingBombThatClearsTheSphereOnLanding() {
        World world = new World();
        world.run("tp 100 64 0", "summon minecraft:zombie 20 64 0");
        world.placeAndLight("tnt_nuclear", 0, 0);
        world.run("tick 81");
        CyreMexMod.ChargedTntEntity bomb = all(world, CyreMexMod.ChargedTntEntity.class).get(0);
        // After the first 81 ticks the only charge entity is the bomb above y 180, with `m_19749_`
        // set to the player.
        assertTrue(bomb.m_20186_() > 180 && bomb.m_19749_() == world.player);
        world.run("tick 300");
        assertTrue(bomb.m_213877_() && all(world, Zombie.class).isEmpty());
        // The cleared cells sit 54 below the origin, 56.6 away diagonally (sqrt(40² + 40²)) and 30
        // east at y 20. Stone at y -1 must survive, and the player 100 blocks away keeps 20.
        assertTrue(world.block(0, 10, 0).m_60795_() && world.block(40, 64, 40).m_60795_() && world.block(30, 20, 0).m_60795_());
        assertEquals("minecraft:stone", world.id(0, -1, 0));
        assertEquals(20.0F, world.player.m_21223_());
    }

    @Test
    void blackHolePullsMobsInThenCollapsesSparingItsIgniter() {
        World world = new World();
        world.run("summon minecraft:zombie 20 64 0");
        world.placeAndLight("tnt_black_hole", 0, 0);
        // The player moves to 5 64 5 only after lighting, so it stands close to the black hole as
        // its igniter.
        world.run("tp 5 64 5", "tick 180");
        Zombie zombie = all(world, Zombie.class).get(0);
        // After 180 ticks the zombie started at x 20 must be below x 5 and still at `m_21223_` 20,
        // pulled in but not yet hurt.
        assertTrue(zombie.m_20185_() < 5.0D && zombie.m_21223_() == 20.0F, zombie.m_20182_().toString());
        world.run("tick 100");
        assertTrue(zombie.m_213877_());
        assertEquals(20.0F, world.player.m_21223_());
    }

    @Test
    void mobChargesSpawnTheirPayloadAndTheWardenHunts() {
        World world = new World();
        world.run("tp 200 64 0");
        // The creeper and undead charges are lit 100 blocks north and south of the player at 200
        // 64 0. The warden is lit at the origin before the player moves to 12 64 0 to be hunted.
        world.placeAndLight("tnt_creepers", 200, 100);
        world.placeAndLight("tnt_undead", 200, -100);
        world.placeAndLight("tnt_warden", 0, 0);
        world.run("tp 12 64 0", "tick 81");
        assertEquals(4, all(world, Creeper.class).size());
        // Counts cover the whole search box, so the 3 zombies also show that the creeper and
        // warden charges spawn none.
        assertEquals(3, all(world, Zombie.class).size());
        assertEquals(3, all(world, Skeleton.class).size());
        Warden warden = all(world, Warden.class).get(0);
        assertTrue(warden.getPersistentData().m_128471_("CyreMexWarden"));
        world.run("tick 60");
        // The warden's `m_5448_` must be the player itself after 60 ticks, and the player must
        // have lost some `m_21223_`.
        assertSame(world.player, warden.m_5448_());
        assertTrue(world.player.m_21223_() < 20.0F);
    }

    @Test
    void statusChargesPoisonWitherOrStarveThoseInRange() {
        World world = new World();
        // Each zombie stands 3 blocks from its own charge at x 0, 100 and 200. The player at 203
        // shares the third charge with the zombie at 197.
        world.run("summon minecraft:zombie 3 64 0", "summon minecraft:zombie 103 64 0", "summon minecraft:zombie 197 64 0");
        world.placeAndLight("tnt_poison", 0, 0);
        world.placeAndLight("tnt_decay", 100, 0);
        world.placeAndLight("tnt_starvation", 200, 0);
        world.run("tp 203 64 0", "tick 81");
        assertTrue(affected(at(world, Zombie.class, 3, 0), MobEffects.f_19614_));
        assertTrue(affected(at(world, Zombie.class, 103, 0), MobEffects.f_19615_));
        // The zombie near the third charge gains no effect. The player beside it ends at food
        // level 0 with effect `f_19612_`.
        assertTrue(at(world, Zombie.class, 197, 0).getActiveEffects().isEmpty());
        assertEquals(0, world.player.m_36324_().getFoodLevel());
        assertTrue(affected(world.player, MobEffects.f_19612_));
    }

    @Test
    void chargesGoOffByFlintFireChargeRedstoneFireAndChainBlasts() {
        World world = new World();
        world.run("tp 100 64 -20");
        world.placeAndLight("tnt_tiny", 0, 0);
        // The charge at x 10 is lit with a fire charge, the one at x 20 by a redstone block beside
        // it, and the one at x 30 by flint and steel on the ground next to it.
        world.run("give tnt_tiny", "use 10 63 0 up", "give minecraft:fire_charge", "use 10 64 0 up");
        world.run("give tnt_tiny", "use 20 63 0 up", "setblock 21 64 0 minecraft:redstone_block");
        world.run("give tnt_tiny", "use 30 63 0 up", "give minecraft:flint_and_steel", "use 30 63 1 up");
        for (int x : new int[] {0, 10, 20, 30}) {
            assertTrue(world.block(x, 64, 0).m_60795_());
            PrimedTnt charge = at(world, CyreMexMod.ChargedTntEntity.class, x, 0);
            // Only the player-lit charges at x 0 and 10 carry the player as `m_19749_`. The
            // redstone and ground-fire ones at x 20 and 30 carry null.
            assertEquals(x < 20 ? world.player : null, charge.m_19749_());
        }
        world.run("give tnt_tiny", "use 41 63 0 up");
        world.placeAndLight("tnt_tiny", 40, 0);
        world.run("tick 81");
        assertTrue(world.block(41, 64, 0).m_60795_());
        PrimedTnt chained = at(world, CyreMexMod.ChargedTntEntity.class, 41, 0);
        // The charge at x 41 is set off by its neighbour's blast, not lit directly. Its `m_32100_`
        // must lie in 9..28, and it takes the player from the blast that lit it.
        assertTrue(chained.m_32100_() >= 9 && chained.m_32100_() < 29);
        assertSame(world.player, chained.m_19749_());
        // No plain `PrimedTnt` may exist: every primed charge stays the mod's charge entity.
        assertTrue(all(world, PrimedTnt.class).stream().allMatch(tnt -> tnt instanceof CyreMexMod.ChargedTntEntity));
    }
}
