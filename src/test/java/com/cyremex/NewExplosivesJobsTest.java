/*
 * Behaviour tests for the mod's newer TNT blocks and thrown dynamite. Each test starts a fresh
 * World, sets off an explosive with placeAndLight or toss and advances time with tick commands. It
 * then checks the result by counting block ids in a box, reading single block ids or listing
 * entities near the player. Blocks the tests expect to change are prepared around the spot where
 * the explosive is placed or lands.
 */
package com.cyremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import arrowgadgets.PlayerDecoy;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

class NewExplosivesJobsTest {
    /** Throws an item from x 64 0 eastwards, 45 degrees down; it lands about two blocks out. */
    private static void toss(World w, String item, int x) {
        w.run("tp " + x + " 64 0 270 45", "give " + item, "use");
    }

    private static <T> T only(List<T> list) {
        // Fails with the list printed unless there is exactly one element, so callers can take it
        // without handling empty or duplicate matches.
        assertEquals(1, list.size(), list.toString());
        return list.get(0);
    }

    @Test
    void tntStraightDownDigsAShaft() {
        World w = new World();
        w.placeAndLight("tnt_straight_down", 3, 0);
        // Lighting uses one point of the flint and steel's durability.
        assertTrue(w.run("player").contains("main hand: 1 minecraft:flint_and_steel {Damage:1}"));
        w.run("tp 30 64 0", "tick 100");
        // No stone may remain in a 3 by 3 column around x 3 z 0 from y 59 down to 24, while y 23
        // and x 12 stay stone: the shaft goes straight down and stays narrow.
        assertEquals(0, w.count("minecraft:stone", 2, 24, -1, 4, 59, 1));
        assertEquals("minecraft:stone", w.id(3, 23, 0));
        assertEquals("minecraft:stone", w.id(12, 40, 0));
    }

    @Test
    void tntRavineCarvesASnakingRavineAlongItsFacing() {
        World w = new World();
        // Yaw 270 faces east before placing, which is why the checks probe positive x.
        w.run("tp 0 64 0 270 0");
        w.placeAndLight("tnt_ravine", 3, 0);
        w.run("tp 0 64 40", "tick 240");
        int across = w.count("minecraft:air", 60, 50, -14, 60, 50, 14);
        // The slice at x 60, y 50, z -14 to 14 must be 8 to 14 blocks open; the range allows for
        // the snaking path.
        assertTrue(across >= 8 && across <= 14, "ravine cross-section " + across);
        assertTrue(w.count("minecraft:air", 80, 56, -14, 80, 56, 14) > 0);
        // Nothing is carved west of the block or along z 30, so the ravine runs one way.
        assertEquals(0, w.count("minecraft:air", -20, 50, -14, -20, 63, 14));
        assertEquals(0, w.count("minecraft:air", -14, 50, 30, 14, 50, 30));
    }

    @Test
    void tntSanctuaryClearsHostilesAndCancelsTheirNaturalSpawnsInItsZone() {
        World w = new World();
        w.run("summon minecraft:zombie 10 64 0", "summon minecraft:zombie 60 64 0");
        w.placeAndLight("tnt_sanctuary", 3, 0);
        w.run("tick 90");
        // Of the zombies at x 10 and x 60, only the far one survives.
        assertEquals(1, w.entities(Zombie.class, 100).size());
        assertTrue(w.run("spawn minecraft:zombie 10 64 5").contains("not spawned"));
        assertTrue(w.run("spawn minecraft:zombie 60 64 5").contains("spawned #"));
        // A summon at a spot where spawn is refused still succeeds, so only natural spawns are
        // cancelled.
        assertTrue(w.run("summon minecraft:zombie 10 64 5").contains("spawned #"));
        w.run("save");
        // The zone still refuses a spawn at 0 64 20 after the save.
        assertTrue(w.run("spawn minecraft:zombie 0 64 20").contains("not spawned"));
    }

    @Test
    void thornBushTntAndDynamiteTurnGroundToDirtAndGrowBerryBushes() {
        World w = new World();
        // Sand under the blast area shows ground that is not dirt gets turned into dirt.
        w.run("setblock 5 63 5 minecraft:sand", "setblock 6 63 5 minecraft:sand", "setblock 5 63 6 minecraft:sand", "setblock 6 63 6 minecraft:sand");
        w.placeAndLight("tnt_thorn_bush", 3, 0);
        w.run("tp 60 64 0", "tick 90");
        // More than 200 bushes in a 23 by 23 layer at y 64 around the block.
        assertTrue(w.count("minecraft:sweet_berry_bush", -8, 64, -11, 14, 64, 11) > 200);
        assertTrue(w.count("minecraft:dirt", 5, 63, 5, 6, 63, 6) > 0);

        // Sand ring around the landing point near x 42 z 0.
        w.run("setblock 42 63 1 minecraft:sand", "setblock 42 63 -1 minecraft:sand", "setblock 43 63 0 minecraft:sand", "setblock 41 63 0 minecraft:sand");
        toss(w, "thorn_bush_dynamite", 40);
        w.run("tick 20");
        assertTrue(w.count("minecraft:sweet_berry_bush", 36, 64, -5, 48, 64, 5) > 30);
        assertTrue(w.count("minecraft:dirt", 41, 63, -1, 43, 63, 1) > 0);
    }

    @Test
    void reverseTimePutsBackWhatWasDestroyedWithinItsRadiusAndWindow() {
        World w = new World();
        w.placeAndLight("minecraft:tnt", 3, 0);
        w.placeAndLight("tnt_straight_down", 30, 0);
        w.run("tp 0 64 -30", "setblock 10 63 5 minecraft:fire", "setblock 12 63 5 minecraft:air", "setblock 14 63 5 minecraft:stone");
        w.run("break 16 63 5", "break 90 63 5");
        w.level.m_7471_(new BlockPos(18, 63, 5), false);
        w.run("tick 100");
        // Both holes are measured first so the later zero count proves real restoration: over 50
        // air in the plain crater and over 4000 in the shaft box.
        int crater = w.count("minecraft:air", -2, 58, -5, 8, 63, 5), shaft = w.count("minecraft:air", 23, 24, -7, 37, 63, 7);
        assertTrue(crater > 50 && shaft > 4000, crater + " " + shaft);
        // Over a minute later: only the two-minute window RewindWindowMixin sets still reaches back.
        w.run("tick 1300");
        // Placed at 3 0 20, the rewind must reach the crater 20 blocks away and the shaft about 34
        // blocks away at 30 0.
        w.placeAndLight("tnt_reverse_time", 3, 20);
        w.run("tick 100");
        assertEquals(0, w.count("minecraft:air", -2, 58, -5, 8, 63, 5) + w.count("minecraft:air", 23, 24, -7, 37, 63, 7));
        // x 10, 12, 16 and 18 come back as grass whether they became fire, air, broken or
        // otherwise changed, while x 14, set to stone, keeps the stone.
        for (int x = 10; x <= 18; x += 2) assertEquals(x == 14 ? "minecraft:stone" : "minecraft:grass_block", w.id(x, 63, 5));
        // The block broken at x 90 is outside the radius and stays air.
        assertEquals("minecraft:air", w.id(90, 63, 5));

        w.run("setblock 42 63 -12 minecraft:air", "setblock 70 63 0 minecraft:air");
        toss(w, "reverse_time_dynamite", 40);
        w.run("tick 20");
        assertEquals("minecraft:grass_block", w.id(42, 63, -12));
        // Near a landing at x 42, 42 -12 is 12 blocks off and restored, while 70 0 is 28 off and
        // stays air.
        assertEquals("minecraft:air", w.id(70, 63, 0));
    }

    @Test
    void dynamiteThrowablesLayTheirEffectWhereTheyLand() {
        World w = new World();
        toss(w, "web_dynamite", 0);
        w.run("tick 10");
        // The y range 58 to 70 allows for webs spreading up and down from the landing point.
        assertTrue(w.count("minecraft:cobweb", -8, 58, -8, 12, 70, 8) > 50);
        toss(w, "cactus_wall_dynamite", 40);
        w.run("tick 10");
        assertEquals(21, w.count("minecraft:cactus", 38, 64, -5, 44, 66, 5));
        // 21 cactus over 7 sand: seven columns three high from y 64 to 66, each on one sand block.
        assertEquals(7, w.count("minecraft:sand", 38, 63, -5, 44, 63, 5));
        toss(w, "creeper_dynamite", 80);
        w.run("tick 10");
        List<Creeper> creepers = w.entities(Creeper.class, 6);
        assertTrue(creepers.size() == 3 && creepers.stream().allMatch(Creeper::isPowered), creepers.toString());
        toss(w, "starvation_dynamite", 120);
        w.run("tick 10");
        // The starvation reaches the thrower standing about two blocks from where it lands.
        assertEquals(0, w.player.m_36324_().getFoodLevel());
        w.run("setblock 125 64 3 minecraft:fire");
        w.player.m_20254_(10);
        toss(w, "splash_dynamite", 120);
        w.run("tick 10");
        assertEquals("minecraft:air", w.id(125, 64, 3));
        // The splash puts out the fire block three blocks off and leaves the player not burning.
        assertFalse(w.player.isOnFire());
        toss(w, "chicken_dynamite", 160);
        w.run("tick 10");
        toss(w, "explosive_chicken_dynamite", 200);
        w.run("tick 10");
        List<Chicken> chickens = w.entities(Chicken.class, 6);
        assertTrue(chickens.size() == 3 && chickens.stream().allMatch(c -> c.getPersistentData().m_128471_("CyreMexExplosiveChicken")));
        w.run("tp 160 64 0");
        // Chickens from the explosive throw at x 200 carry the explosive flag, and those from the
        // plain throw at x 160 carry only the plain flag.
        assertTrue(w.entities(Chicken.class, 6).stream().allMatch(c -> c.getPersistentData().m_128471_("CyreMexChicken") && !c.getPersistentData().m_128471_("CyreMexExplosiveChicken")));
        toss(w, "snowball_dynamite", 300);
        w.run("tick 20");
        // Snow layers and snow blocks together exceed 2000 in a 53 by 53 area at y 64.
        assertTrue(w.count("minecraft:snow", 276, 64, -26, 328, 64, 26) + w.count("minecraft:snow_block", 276, 64, -26, 328, 64, 26) > 2000);
    }

    @Test
    void bouncingBettyLiesInWaitThenHopsAndExplodesWhenSomethingComesNear() {
        World w = new World();
        // Payload TNT still fusing elsewhere, and one beside the mine that its blast chain-primes.
        for (int x = 40; x <= 80; x += 10) w.placeAndLight("tnt_thorn_bush", x, 30);
        w.run("setblock 2 64 -2 tnt_ultra:tnt_thorn_bush");
        toss(w, "bouncing_betty", 0);
        w.run("tp 40 64 0", "tick 30");
        // Only the mine is a primed TNT within 3 blocks of 2 64 0; the lit payloads are far away
        // and the neighbour at 2 64 -2 is still an unprimed block.
        PrimedTnt mine = only(w.level.m_45976_(PrimedTnt.class, new net.minecraft.world.phys.AABB(new BlockPos(2, 64, 0)).m_82400_(3)));
        assertTrue(mine.m_32100_() > 11000 && mine.m_20186_() < 64.5, mine.toString());
        w.run("summon minecraft:zombie 4 64 0", "tick 6");
        Zombie zombie = only(w.entities(Zombie.class, 60));
        // A zombie two blocks away makes the mine rise above 64.5 within six ticks.
        assertTrue(mine.m_20186_() > 64.5, "hops: " + mine.m_20186_());
        // The word error in the output would mark a failure during detonation.
        assertFalse(w.run("tick 16").contains("error"));
        assertTrue(mine.m_213877_());
        assertFalse(zombie.m_6084_());
        // More than 20 air blocks under the mine's spot form its crater.
        assertTrue(w.count("minecraft:air", -3, 58, -5, 7, 63, 5) > 20);
    }

    @Test
    void smokeBombHidesThoseInsideAndGivesBackTheirTeamAndLookWhenTheyLeaveOrItEnds() {
        World w = new World();
        PlayerTeam guards = w.level.getScoreboard().addPlayerTeam("guards");
        w.run("summon minecraft:zombie 4 64 1");
        Zombie zombie = only(w.entities(Zombie.class, 60));
        // The zombie joins guards first so the test can check that its team is given back.
        w.level.getScoreboard().addPlayerToTeam(zombie.getScoreboardName(), guards);
        toss(w, "smoke_bomb", 0);
        w.run("tick 8");
        for (var hidden : List.of(zombie, w.player)) {
            PlayerTeam team = w.level.getScoreboard().getPlayersTeam(hidden.getScoreboardName());
            // Both are invisible and moved into tntSmokeHide, whose name tags never show.
            assertTrue(hidden.isInvisible() && team.getName().equals("tntSmokeHide") && team.getNameTagVisibility() == Team.Visibility.NEVER);
        }
        w.run("tp 20 64 0", "tick 4");
        assertFalse(w.player.isInvisible());
        // Leaving the cloud at x 20 restores the player at once, with no team since it had none.
        assertNull(w.level.getScoreboard().getPlayersTeam(w.player.getScoreboardName()));
        w.run("tick 160");
        assertFalse(zombie.isInvisible());
        // After 160 more ticks the bomb has ended; the zombie, still inside, is visible again and
        // back in the same guards team object.
        assertSame(guards, w.level.getScoreboard().getPlayersTeam(zombie.getScoreboardName()));
    }

    @Test
    void silentDynamiteLaysARainbowPathOfWoolFifteenBlocksAlongTheThrow() {
        World w = new World();
        toss(w, "silent_dynamite", 0);
        w.run("tick 10");
        String[] colours = {"red", "orange", "yellow", "lime"};
        // The path may start at z -1 or 0 depending on the landing, so z is -1 when 1 64 -1 is
        // wool, and the loop finds the first wool block along x from 0 to 3.
        int x = 0, z = w.id(1, 64, -1).endsWith("_wool") ? -1 : 0;
        while (x < 4 && !w.id(x, 64, z).endsWith("_wool")) x++;
        // Colours cycle every four blocks, so step 5 is orange because 5 mod 4 is 1; sixteen
        // blocks are checked in all.
        for (int d = 0; d < 16; d++) assertEquals("minecraft:" + colours[d % 4] + "_wool", w.id(x + d, 64, z), "step " + d);
        assertEquals("minecraft:air", w.id(x + 16, 64, z));
        // No air from y 60 to 63 under the path: the ground is not blasted.
        assertEquals(0, w.count("minecraft:air", -5, 60, -5, 25, 63, 5));
    }

    @Test
    void decoyDynamiteClonesRunDigStrikeShootDrawMobsAndVanish() {
        World w = new World();
        w.run("summon minecraft:zombie 9 64 0");
        Zombie zombie = only(w.entities(Zombie.class, 60));
        zombie.m_6710_(w.player);
        toss(w, "decoy_dynamite", 0);
        w.run("tick 5");
        List<PlayerDecoy> decoys = w.entities(PlayerDecoy.class, 60);
        // Five clones appear.
        assertEquals(5, decoys.size());
        assertTrue(decoys.stream().allMatch(d -> d.m_7770_().getString().equals("Player") && d.save().m_128342_("OwnerId").equals(w.player.m_36316_().getId())));
        // Among the clones' main hands are a pickaxe, a sword and a bow.
        assertTrue(decoys.stream().map(d -> d.m_6844_(EquipmentSlot.MAINHAND).toString()).toList().containsAll(List.of("1 minecraft:iron_pickaxe", "1 minecraft:iron_sword", "1 minecraft:bow")));
        int arrows = 0;
        // Arrows are summed tick by tick because each one may land or vanish before the next
        // check.
        for (int i = 0; i < 60; i++) {
            w.run("tick");
            arrows += w.entities(Arrow.class, 60).size();
        }
        String hunter = w.run("entities 60").lines().filter(line -> line.startsWith("#" + zombie.m_19879_() + " ")).findFirst().orElseThrow();
        // A trailing space is added so a target field at the end of the zombie's line also
        // matches.
        assertTrue(decoys.stream().anyMatch(d -> (hunter + " ").contains(" target #" + d.m_19879_() + " ")), hunter);
        assertTrue(zombie.m_21223_() < 20.0F && arrows > 0);
        assertTrue(decoys.stream().anyMatch(d -> d.m_20186_() < 61.0D), "a digger sinks");
        // One clone sinks below y 61 and another ends more than 6 blocks (x plus z distance) from
        // 2 0.
        assertTrue(decoys.stream().anyMatch(d -> Math.abs(d.m_20185_() - 2) + Math.abs(d.m_20189_()) > 6.0D), "a runner runs");
        w.run("tick 100");
        assertTrue(w.entities(PlayerDecoy.class, 60).isEmpty());
    }

    @Test
    void decoyAttractionIsRefreshedEveryFortyTicks() {
        World w = new World();
        toss(w, "decoy_dynamite", 0);
        w.run("summon minecraft:zombie 40 64 0", "tick 3");
        Zombie zombie = only(w.entities(Zombie.class, 60));
        for (int i = 0; i < 60 && zombie.m_5448_() == null; i++) w.run("tick");
        zombie.m_6710_(w.player);
        w.run("tick 20");
        // 20 ticks after being pointed back at the player, the zombie still targets it.
        assertSame(w.player, zombie.m_5448_());
        w.run("tick 20");
        // 20 more ticks pass a forty-tick refresh, which draws it to a decoy again.
        assertTrue(zombie.m_5448_() instanceof PlayerDecoy);
        // Clones saved before they expire are not read back.
        w.run("save", "tick 100");
        assertTrue(w.entities(PlayerDecoy.class, 60).isEmpty());
    }

    @Test
    void tntCamoTakesTheLookOfABlockUsedOnItAndBlastsAsPlainTnt() {
        World w = new World();
        w.run("give tnt_camo", "use 3 63 0 up");
        assertTrue(w.run("give minecraft:oak_planks", "use 3 64 0 up", "block 3 64 0").contains("tnt_ultra:tnt_camo drawn as minecraft:oak_planks"));
        w.run("give minecraft:flint_and_steel", "use 3 64 0 up");
        PrimedTnt tnt = only(w.entities(PrimedTnt.class, 10));
        // The lit camo is exactly PrimedTnt, not a subclass.
        assertSame(PrimedTnt.class, tnt.getClass());
        assertTrue(tnt.getPersistentData().m_128456_());
        w.run("tp 30 64 0", "tick 90");
        // More than 50 air blocks in the crater below the camo TNT.
        assertTrue(w.count("minecraft:air", -2, 58, -5, 8, 63, 5) > 50);
    }
}
