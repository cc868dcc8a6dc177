/*
 * Exercises the utility charges and the two remote triggers through console commands and ticks,
 * then checks blocks, entities and the player's messages. Charges are lit at 3 0, a few blocks
 * from the player, so tests can check whether the player is spared or moved. The lever and plate
 * tests bind TNT with sneaking clicks, then place the trigger and set it off. Each test builds its
 * own world.
 */
package com.cyremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Zombie;

class GadgetJobsTest {
    /**
     * Throws if no zombie is within range 64, so a test also fails when its zombie is gone.
     */
    private static Zombie zombie(World world) { return world.entities(Zombie.class, 64).get(0); }

    private static String lastMessageKey(World world) {
        List<Component> messages = world.player.messages;
        // Fails if the message list is empty (index -1) or the last message is not a
        // `MutableComponent`.
        return ((MutableComponent) messages.get(messages.size() - 1)).key();
    }

    @Test
    void fluidTntFillsTheLowerHalfCubeWithSourceFluid() {
        World world = new World();
        world.placeAndLight("tnt_water_5x", 3, 0);
        // Lighting must cost the flint and steel one point of damage.
        assertTrue(world.run("player").contains("main hand: 1 minecraft:flint_and_steel {Damage:1}"));
        world.run("tick 70");
        assertEquals(0, world.count("minecraft:water", -15, 46, -18, 21, 65, 18));
        world.run("tick 70");
        // Radius 18 around the charge at 3 64 0: only the air layer at y 64 is replaceable here.
        assertEquals(37 * 37, world.count("minecraft:water", -15, 64, -18, 21, 64, 18));
        // The wider 47 by 31 by 45 box holds the same 1369 cells, so no water lies beyond radius
        // 18 or off the y 64 layer.
        assertEquals(37 * 37, world.count("minecraft:water", -20, 40, -22, 26, 70, 22));
        assertEquals("minecraft:grass_block", world.id(3, 63, 0));
    }

    @Test
    void splashTntPutsOutFireAndBurningEntities() {
        World world = new World();
        // Flint and steel on the ground under the zombie sets fire at 9 64 0. The soul fire at 9
        // 64 4 adds a second kind of fire to put out.
        world.run("summon minecraft:zombie 9 64 0", "give minecraft:flint_and_steel", "use 9 63 0 up",
                "setblock 9 64 4 minecraft:soul_fire", "tick 2");
        assertTrue(zombie(world).isOnFire());
        world.placeAndLight("tnt_splash", 3, 0);
        world.run("tick 80");
        assertEquals("minecraft:air", world.id(9, 64, 0));
        assertEquals("minecraft:air", world.id(9, 64, 4));
        assertFalse(zombie(world).isOnFire());
    }

    @Test
    void pushTntThrowsLivingEntitiesOutwardAndUp() {
        World world = new World();
        world.run("summon minecraft:zombie 8 64 0");
        world.placeAndLight("tnt_push", 3, 0);
        world.run("tick 81");
        Zombie zombie = zombie(world);
        // The zombie east of the charge must end past x 10 and the player west of it below x -1,
        // both lifted above y 65.
        assertTrue(zombie.m_20185_() > 10 && zombie.m_20186_() > 65, zombie.m_20182_().toString());
        assertTrue(world.player.m_20185_() < -1 && world.player.m_20186_() > 65, world.player.m_20182_().toString());
    }

    @Test
    void tornadoTntSpinsHurtsAndFlingsMobsButSparesTheIgniter() {
        World world = new World();
        world.run("summon minecraft:zombie 10 64 0");
        world.placeAndLight("tnt_tornado", 3, 0);
        world.run("tick 180");
        Zombie zombie = zombie(world);
        assertTrue(zombie.m_21223_() < 20 && zombie.m_20186_() > 66, zombie.m_21223_() + " at " + zombie.m_20182_());
        world.run("tick 300");
        // Passes if the zombie fails `m_6084_` or lies over 30 blocks from the player (squared
        // distance over 900).
        assertTrue(!zombie.m_6084_() || zombie.m_20182_().distanceToSqr(world.player.m_20182_()) > 30 * 30, zombie.m_20182_().toString());
        assertEquals(20, world.player.m_21223_());
        // The igniter must not move at all: exactly x 0.5 and y 64, and `m_21223_` 20.
        assertEquals(0.5, world.player.m_20185_());
        assertEquals(64, world.player.m_20186_());
    }

    @Test
    void flatTntClearsTheDiscFromItsHeightUpToTheBuildLimit() {
        World world = new World();
        // Stone at horizontal offsets 17.7 (-10,12 from 3,0) and 20 (23,0) lies inside the disc,
        // while 21 (24,0) lies outside it. Heights up to 319 are included, and bedrock at 6 64 0
        // must survive.
        world.run("setblock 5 70 0 minecraft:stone", "setblock -10 200 12 minecraft:stone", "setblock 3 319 0 minecraft:stone",
                "setblock 23 300 0 minecraft:stone", "setblock 24 70 0 minecraft:stone", "setblock 6 64 0 minecraft:bedrock");
        world.placeAndLight("tnt_flat_compact", 3, 0);
        world.run("tick 80");
        // Nothing is cleared 80 ticks in. The work is spread over the next 700.
        assertEquals("minecraft:stone", world.id(5, 70, 0));
        world.run("tick 700");
        assertEquals("minecraft:air", world.id(5, 70, 0));
        assertEquals("minecraft:air", world.id(-10, 200, 12));
        assertEquals("minecraft:air", world.id(3, 319, 0));
        assertEquals("minecraft:air", world.id(23, 300, 0));
        assertEquals("minecraft:stone", world.id(24, 70, 0));
        assertEquals("minecraft:bedrock", world.id(6, 64, 0));
        // The 41 by 41 grass layer at y 63 stays whole, so clearing starts at the charge's height,
        // y 64.
        assertEquals(41 * 41, world.count("minecraft:grass_block", -17, 63, -20, 23, 63, 20));
    }

    @Test
    void webTntSpreadsCobwebsThroughTheAir() {
        World world = new World();
        world.placeAndLight("tnt_web", 3, 0);
        assertTrue(world.run("player").contains("main hand: 1 minecraft:flint_and_steel {Damage:1}"));
        world.run("tick 80");
        assertTrue(world.count("minecraft:cobweb", -7, 64, -10, 13, 69, 10) > 60);
        // No cobweb may appear from y 59 to 63, and the 21 by 21 grass layer must stay intact.
        assertEquals(0, world.count("minecraft:cobweb", -7, 59, -10, 13, 63, 10));
        assertEquals(21 * 21, world.count("minecraft:grass_block", -7, 63, -10, 13, 63, 10));
        assertTrue(world.entities(PrimedTnt.class, 32).isEmpty());
    }

    @Test
    void mineVanishesInAnExplosionUnderALivingEntity() {
        World world = new World();
        world.run("give mine", "use 10 63 10 up", "tick 5");
        assertEquals("tnt_ultra:mine", world.id(10, 64, 10));
        world.run("summon minecraft:zombie 10 64 10", "tick 2");
        assertEquals("minecraft:air", world.id(10, 64, 10));
        assertTrue(world.entities(Zombie.class, 64).isEmpty());
    }

    @Test
    void redLinkedLeverSetsOffItsBoundTntOnce() {
        World world = new World();
        world.run("setblock 5 64 0 minecraft:tnt", "setblock 5 64 3 tnt_ultra:tnt_5x", "setblock 5 64 6 minecraft:tnt",
                "give red_linked_lever", "sneak on", "use 5 64 0 up", "use 5 64 3 up", "use 5 64 6 up");
        // The sneaking click on an already bound TNT unbinds it, and the message reports 2 links
        // left.
        assertTrue(world.run("use 5 64 6 up").contains("[message] Unbound TNT (2)"));
        assertTrue(world.run("tooltip").contains("2 linked TNT"));
        world.run("sneak off", "use 2 63 2 up");
        // The placed lever at 2 64 2 must report 0.5 from `m_60800_`.
        assertEquals(0.5F, world.block(2, 64, 2).m_60800_(world.level, new BlockPos(2, 64, 2)));
        world.run("save");
        // The lever is used after the save command. Only the two still-bound blocks must go off,
        // leaving two primed TNT.
        world.run("use 2 64 2 up");
        assertEquals("minecraft:air", world.id(5, 64, 0));
        assertEquals("minecraft:air", world.id(5, 64, 3));
        assertEquals("minecraft:tnt", world.id(5, 64, 6));
        assertEquals(2, world.entities(PrimedTnt.class, 32).size());
        // A new TNT at a bound spot stays after two more uses, so the lever sets off its links
        // once.
        world.run("setblock 5 64 0 minecraft:tnt", "use 2 64 2 up", "use 2 64 2 up");
        assertEquals("minecraft:tnt", world.id(5, 64, 0));
    }

    @Test
    void blackGlassPlateSetsOffBoundTntWhenPressed() {
        World world = new World();
        world.run("setblock 5 64 0 minecraft:tnt", "setblock 5 64 3 tnt_ultra:tnt_web", "give black_glass_tnt_pressure_plate",
                "sneak on", "use 5 64 0 up", "use 5 64 3 up", "sneak off", "use 10 63 10 up", "tick 2");
        assertEquals("minecraft:tnt", world.id(5, 64, 0));
        world.run("summon minecraft:zombie 10 64 10", "tick 2");
        assertEquals("minecraft:air", world.id(5, 64, 0));
        assertEquals("minecraft:air", world.id(5, 64, 3));
        assertEquals(2, world.entities(PrimedTnt.class, 32).size());
        // TNT placed again at the bound spot with the zombie still around stays a block.
        world.run("setblock 5 64 0 minecraft:tnt", "tick 2");
        assertEquals("minecraft:tnt", world.id(5, 64, 0));
    }

    @Test
    void plateRefusesALinkBeyondTwoHundredFiftySixButStillUnbinds() {
        World world = new World();
        // Places 257 TNT in rows of 32: x = i % 32 and z = 2 + i / 32, so i 256 lands at 0 64 10.
        for (int i = 0; i <= 256; i++) world.run("setblock " + (i % 32) + " 64 " + (2 + i / 32) + " minecraft:tnt");
        world.run("give black_glass_tnt_pressure_plate", "sneak on");
        // Binds i 0..255, the first 256 positions.
        for (int i = 0; i < 256; i++) world.run("use " + (i % 32) + " 64 " + (2 + i / 32) + " up");
        // Binding the 257th is refused. Freeing one slot by unbinding 0 64 2 lets it bind.
        world.run("use 0 64 10 up");
        assertEquals("message.tnt_ultra.black_plate_limit", lastMessageKey(world));
        world.run("use 0 64 2 up");
        assertEquals("message.tnt_ultra.black_plate_unbound", lastMessageKey(world));
        world.run("use 0 64 10 up");
        assertEquals("message.tnt_ultra.black_plate_bound", lastMessageKey(world));
    }
}
