/*
 * Tests for the scragbird mob: spawning from an egg or naturally, natural-spawn limits, gunpowder
 * taming, sitting and following, guarding its owner with a blast, fleeing when wild, and exploding
 * once on death. summon runs the console command and turns the printed id back into the entity.
 * tamedBird builds on it so later steps start from a bird the player owns.
 */
package com.cyremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.cyremex.CyreMexMod.ScragbirdEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

class ScragbirdJobsTest {
    /** Summons a mob on the grass at x 64 z through the console and hands it back. */
    @SuppressWarnings("unchecked")
    private static <T extends Entity> T summon(World world, String type, double x, double y, double z) {
        // Coordinates are floored for the command, so 2.7 becomes 2 and -0.3 becomes -1.
        String out = world.run("summon " + type + " " + (int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z));
        // Takes the number after spawned # and looks that entity up; the cast is unchecked, so a
        // wrong T fails only where the result is used.
        return (T) world.level.m_6815_(Integer.parseInt(out.replaceAll("(?s)^spawned #(\\d+).*", "$1")));
    }

    private static ScragbirdEntity tamedBird(World world, int x) {
        ScragbirdEntity bird = summon(world, "tnt_ultra:scragbird", x, 64, 0);
        world.run("give minecraft:gunpowder", "interact " + bird.m_19879_());
        assertTrue(bird.isOwnedBy(world.player));
        return bird;
    }

    /**
     * spawn goes through the natural-spawn rules, unlike summon.
     */
    private static String spawn(World world, int x, int y, int z) { return world.run("spawn tnt_ultra:scragbird " + x + " " + y + " " + z); }

    @Test
    void scragbirdSpawnEggAndNaturalSpawnPlaceBirds() {
        World world = new World();
        // The first line, starting with holding, is stripped so only the use result is compared.
        assertEquals("CONSUME\n", world.run("give scragbird_spawn_egg", "use 3 63 0 up").replaceAll("(?s)^holding[^\n]*\n", ""));
        assertTrue(spawn(world, 6, 64, 6).startsWith("spawned"));
        assertEquals(2, world.entities(ScragbirdEntity.class, 16).size());
        // The egg bird and the natural bird make two, and the one egg is used up.
        assertTrue(world.player.m_21205_().m_41619_());
    }

    @Test
    void naturalSpawnNeedsGroundRoomAndLightAndAtMostFourWildBirdsAround() {
        World world = new World();
        world.run("setblock 8 66 8 minecraft:stone");
        assertEquals("not spawned\n", spawn(world, 5, 70, 5));
        assertEquals("not spawned\n", spawn(world, 5, 63, 5));
        // Refused in the air at y 70, inside the ground at y 63, and under the stone at 8 66 8.
        assertEquals("not spawned\n", spawn(world, 8, 64, 8));
        for (int x = 0; x < 4; x++) assertTrue(spawn(world, 20 + x, 64, 0).startsWith("spawned"));
        // Four wild birds at x 20 to 23 block a fifth at x 60, 40 blocks away.
        assertEquals("not spawned\n", spawn(world, 60, 64, 0));
        world.run("give minecraft:gunpowder", "interact " + world.entities(ScragbirdEntity.class, 32).get(0).m_19879_());
        // Taming one leaves three wild birds, so the spawn at x 60 now succeeds.
        assertTrue(spawn(world, 60, 64, 0).startsWith("spawned"));
    }

    @Test
    void gunpowderTamesAWildBirdAtOnceAndTheOwnerHealsIt() {
        World world = new World();
        ScragbirdEntity bird = summon(world, "tnt_ultra:scragbird", 3, 64, 0);
        // Gunpowder, the tag's one item, is taken by TntMobBehavior before the bird's one-in-three roll.
        String out = world.run("give minecraft:gunpowder 3", "sneak on", "interact " + bird.m_19879_());
        assertTrue(out.contains("[message] Cockikaze tamed - Following"), out);
        assertTrue(bird.isOwnedBy(world.player));
        // Sneaking during taming does not sit the bird.
        assertFalse(bird.isOrderedToSit());
        world.run("sneak off", "attack " + bird.m_19879_() + " 5", "interact " + bird.m_19879_());
        assertEquals(17.0F, bird.m_21223_());
        // Gunpowder goes from 3 to 2 on taming and to 1 on healing after the 5-point attack, and
        // health ends at 17.
        assertEquals(1, world.player.m_21205_().m_41613_());
    }

    @Test
    void ownerTogglesSittingAndAFollowingBirdComesToItsOwner() {
        World world = new World();
        ScragbirdEntity bird = tamedBird(world, 3);
        world.run("tp 12 64 0", "tick 60");
        // Squared distance under 9 means it came within 3 blocks of the owner, 12 blocks away.
        assertTrue(bird.m_20280_(world.player) < 9.0D, bird.m_20182_().toString());
        // Sneak-using a taming item at full health sits the bird down and keeps the item.
        world.run("give minecraft:gunpowder", "sneak on", "interact " + bird.m_19879_(), "sneak off");
        assertTrue(bird.isOrderedToSit());
        assertEquals(1, world.player.m_21205_().m_41613_());
        Vec3 seat = bird.m_20182_();
        world.run("tp 40 64 0", "tick 40");
        // The sitting bird moves less than 0.1 blocks while the owner goes to x 40.
        assertTrue(bird.m_20182_().distanceToSqr(seat) < 0.01D, bird.m_20182_().toString());
        String out = world.run("give minecraft:air", "interact " + bird.m_19879_(), "tick 2");
        assertTrue(out.contains("[message] Cockikaze: Following and protecting"), out);
        // Squared distance under 16 means it is within 4 blocks of the owner.
        assertTrue(bird.m_20280_(world.player) < 16.0D, bird.m_20182_().toString());
    }

    @Test
    void tamedBirdBlastsTheEnemyNearestItsOwnerSparingOwnerAndItselfThenCoolsDown() {
        World world = new World();
        ScragbirdEntity bird = tamedBird(world, 2);
        LivingEntity near = summon(world, "minecraft:zombie", 6, 64, 0);
        LivingEntity far = summon(world, "minecraft:zombie", -12, 64, 0);
        // Steps one tick at a time until the near zombie dies or 200 ticks pass.
        for (int tick = 0; tick < 200 && near.m_6084_(); tick++) world.run("tick");
        assertFalse(near.m_6084_());
        assertEquals(20.0F, far.m_21223_());
        assertEquals(20.0F, world.player.m_21223_());
        // The far zombie, the owner and the bird keep full health, so the blast spared them.
        assertTrue(bird.m_6084_());
        LivingEntity next = summon(world, "minecraft:zombie", bird.m_20185_(), bird.m_20186_(), bird.m_20189_());
        world.run("tick 40");
        assertEquals(20.0F, next.m_21223_());
        world.run("tick 40");
        // A zombie set on the bird is untouched after 40 ticks but hurt by 80, so the cooldown
        // lasts longer than 40 ticks after the kill and less than 80.
        assertTrue(next.m_21223_() < 20.0F);
        assertEquals(20.0F, world.player.m_21223_());
    }

    @Test
    void wildBirdFleesPlayers() {
        World world = new World();
        ScragbirdEntity bird = summon(world, "tnt_ultra:scragbird", 3, 64, 0);
        world.run("tick 40");
        // Squared distance over 100 means it is more than 10 blocks from the player after 40
        // ticks.
        assertTrue(bird.m_20280_(world.player) > 100.0D, bird.m_20182_().toString());
    }

    @Test
    void dyingBirdExplodesOnce() {
        World world = new World();
        ScragbirdEntity bird = summon(world, "tnt_ultra:scragbird", 6, 64, 0);
        LivingEntity zombie = summon(world, "minecraft:zombie", 11, 64, 0);
        world.run("attack " + bird.m_19879_() + " 100");
        assertFalse(bird.m_6084_());
        // The death blast clears the grass under the bird at 6 63 0 and hurts the zombie 5 blocks
        // away.
        assertEquals("minecraft:air", world.id(6, 63, 0));
        float health = zombie.m_21223_();
        assertTrue(health < 20.0F);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(bird, world.level.m_269111_().playerAttack(world.player)));
        // Posting a second death event for the same bird leaves the zombie's health unchanged, so
        // the bird explodes only once.
        assertEquals(health, zombie.m_21223_());
    }
}
