/*
 * Covers the thrown explosives, the remote detonator, the mortar and cannon launchers, and the
 * timed foods, all driven through console commands with set facings. Direction is set by the yaw
 * in each tp command. Yaw 0 throws toward +z, 90 toward -x, 180 toward -z and 270 toward +x, and
 * the velocity or crater boxes checked follow that direction. Helpers read thrown entities within
 * range 120, the last chat message and the main hand stack as text.
 */
package com.cyremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.phys.Vec3;

class LauncherJobsTest {
    private static List<CyreMexMod.ThrownExplosiveEntity> thrown(World w) { return w.entities(CyreMexMod.ThrownExplosiveEntity.class, 120); }

    /**
     * Throws if the message list is empty or its last entry is not a `MutableComponent`.
     */
    private static MutableComponent lastMessage(World w) { return (MutableComponent) w.player.messages.get(w.player.messages.size() - 1); }

    private static String hand(World w) { return w.player.m_21205_().toString(); }

    @Test
    void throwablesBlastOnImpactAndMolotovAndNapalmSetFiresAround() {
        World w = new World();
        // Two dynamite are given and one thrown, so exactly one entity flies and one item stays in
        // hand.
        w.run("tp 0 64 0 0 0", "give dynamite 2", "use");
        assertEquals(1, thrown(w).size());
        assertEquals("1 tnt_ultra:dynamite", hand(w));
        w.run("tick 60");
        assertTrue(thrown(w).isEmpty());
        // More than 40 air cells below the surface along the +z path show the dynamite dug a
        // crater.
        assertTrue(w.count("minecraft:air", -8, 55, 0, 8, 63, 60) > 40);
        w.run("tp 0 64 0 180 0", "give molotov", "use", "tp 0 64 0 90 0", "give napalm", "use", "tick 60");
        assertTrue(thrown(w).isEmpty());
        assertTrue(w.count("minecraft:fire", -8, 62, -60, 8, 68, -2) > 0);
        assertTrue(w.count("minecraft:fire", -60, 58, -12, -2, 68, 12) > 10);
        // Both ground boxes, toward -z and toward -x (starting at x -7), must keep every cell
        // filled: molotov and napalm start fires but do not dig.
        assertEquals(0, w.count("minecraft:air", -8, 55, -60, 8, 63, -2) + w.count("minecraft:air", -60, 55, -12, -7, 63, 12));
    }

    @Test
    void airstrikeFlareArmsHoversThenShellsFallAroundIt() {
        World w = new World();
        w.run("tp 0 64 0 0 -30", "give airstrike_flare", "use", "tick 55");
        CyreMexMod.ThrownExplosiveEntity flare = thrown(w).get(0);
        Vec3 armedAt = flare.m_20182_();
        w.run("tick 40");
        assertEquals(List.of(flare), thrown(w));
        // Position strings are compared so the hovering flare must not move at all over 40 ticks.
        assertEquals(armedAt.toString(), flare.m_20182_().toString());
        w.run("tick 30");
        assertFalse(flare.m_6084_());
        assertFalse(thrown(w).isEmpty());
        assertTrue(thrown(w).stream().allMatch(shell -> shell.getPersistentData().m_128471_("CyreMexAirstrikeShell")));
        w.run("tick 80");
        assertTrue(thrown(w).isEmpty());
        // The int cast truncates toward zero, for example -3.7 becomes -3, to centre the 37 by 9
        // by 37 crater box.
        int x = (int) armedAt.f_82479_, z = (int) armedAt.f_82481_;
        assertTrue(w.count("minecraft:air", x - 18, 55, z - 18, x + 18, 63, z + 18) > 100);
    }

    @Test
    void detonatorLinksTntThenSetsOffWhatIsStillThereTwoPerTick() {
        World w = new World();
        w.run("give detonator_x");
        for (int x = 2; x <= 8; x += 2) w.run("setblock " + x + " 64 5 minecraft:tnt", "use " + x + " 64 5 up");
        w.run("use 2 64 5 up");
        // Using an already linked TNT does not add a fifth link. Argument 3 of the message reads
        // 4, as does the "Links" list of tag type 10 (compound) on the item.
        assertEquals(4, lastMessage(w).args()[3]);
        assertEquals(4, w.player.m_21205_().m_41783_().m_128437_("Links", 10).size());
        w.run("setblock 8 64 5 minecraft:stone", "use");
        // With the block at x 8 now stone, argument 0 reports 3 targets.
        assertEquals(3, lastMessage(w).args()[0]);
        assertEquals(0, w.entities(PrimedTnt.class, 20).size());
        w.run("tick 1");
        // Nothing primes at once. Two prime after the first tick and the third after the second.
        assertEquals(2, w.entities(PrimedTnt.class, 20).size());
        w.run("tick 1");
        assertEquals(3, w.entities(PrimedTnt.class, 20).size());
        assertEquals(0, w.count("minecraft:tnt", 2, 64, 5, 8, 64, 5));
        assertEquals("minecraft:stone", w.id(8, 64, 5));
    }

    @Test
    void mortarLoadsCyclesItsVolleyAndFiresOnRedstoneAndForItsRider() {
        World w = new World();
        w.run("tp 0 64 0 0 0", "give mortar_launcher", "use 0 63 2 up");
        assertEquals(1, w.entities(CyreMexMod.LauncherControlEntity.class, 5).size());
        w.run("give dynamite 6", "use 0 64 2 north");
        // Loading takes the whole stack of 6 dynamite, and the held stack then tests true for
        // `m_41619_`.
        assertTrue(w.player.m_21205_().m_41619_());
        w.run("sneak on", "use 0 64 2 north", "sneak off");
        assertEquals("Mortar volley: 2 throwables", lastMessage(w).getString());
        w.run("setblock 1 64 2 minecraft:redstone_block", "tick 1");
        assertEquals(2, thrown(w).size());
        // Two shells fly toward +z and upward, matching the player's yaw 0 when the mortar was
        // placed.
        assertTrue(thrown(w).stream().allMatch(shell -> shell.m_20184_().f_82481_ > 1 && shell.m_20184_().f_82480_ > 0));
        w.run("tick 80");
        assertTrue(w.count("minecraft:air", -8, 55, 20, 8, 63, 100) > 40);
        // The player mounts with yaw 270 and pitch -40, holding 3 molotovs. The attack key fires
        // nothing on the first tick and two shells toward +x on the second.
        w.run("give minecraft:air", "tp 0 64 0 270 -40", "use 0 64 2 north", "give molotov 3", "key attack", "tick 1");
        assertEquals(0, thrown(w).size());
        w.run("tick 1");
        assertEquals(2, thrown(w).size());
        assertTrue(thrown(w).stream().allMatch(shell -> shell.m_20184_().f_82479_ > 1));
        // Those two shells came from the hand, leaving 1 molotov.
        assertEquals("1 tnt_ultra:molotov", hand(w));
        // The block now reports `facing=east` with `powered=true`, since the redstone block at 1
        // 64 2 remains.
        assertEquals("tnt_ultra:mortar_launcher[facing=east,elevation=1,powered=true]", w.block(0, 64, 2).toString());
    }

    @Test
    void cannonLoadsTntFiresItOnRedstoneAndShootsHeldTntForItsRider() {
        World w = new World();
        // With yaw 270 the cannon fires toward +x. All 3 tnt_5x are loaded and the hand ends up
        // empty.
        w.run("tp 0 64 0 270 0", "give tnt_cannon", "use 0 63 2 up", "give tnt_5x 3", "use 0 64 2 north");
        assertTrue(w.player.m_21205_().m_41619_());
        w.run("give minecraft:tnt", "use 0 64 2 north");
        // Vanilla TNT does not match the loaded ammo and is refused with a message.
        assertEquals("message.tnt_ultra.launcher_ammo_mismatch", lastMessage(w).key());
        w.run("setblock 0 64 3 minecraft:redstone_block", "tick 1");
        List<CyreMexMod.ChargedTntEntity> shots = w.entities(CyreMexMod.ChargedTntEntity.class, 20);
        assertEquals(1, shots.size());
        assertTrue(shots.get(0).m_20184_().f_82479_ > 1, shots.get(0).m_20184_().toString());
        w.run("give minecraft:air", "sneak on", "use 0 64 2 north", "sneak off");
        // One of three was fired, so unloading returns 2.
        assertEquals("2 tnt_ultra:tnt_5x", hand(w));
        // Mounted with yaw 0 and pitch -20, a jump fires one held ravine charge toward +z, and
        // `CyreMexRavineDZ` is stored as 1.
        w.run("tick 20", "give minecraft:air", "tp 0 64 0 0 -20", "use 0 64 2 north", "give tnt_ravine 2", "key jump", "tick 2");
        List<CyreMexMod.ChargedTntEntity> ravine = w.entities(CyreMexMod.ChargedTntEntity.class, 30).stream()
                .filter(tnt -> tnt.getPersistentData().m_128461_("CyreMexNewPayload").equals("ravine")).toList();
        assertEquals(1, ravine.size());
        assertTrue(ravine.get(0).m_20184_().f_82481_ > 1, ravine.get(0).m_20184_().toString());
        assertEquals(1, ravine.get(0).getPersistentData().m_128451_("CyreMexRavineDZ"));
        assertEquals("1 tnt_ultra:tnt_ravine", hand(w));
    }

    @Test
    void explosivePumpkinPieEatenEndsInABlastAndDeath() {
        World w = new World();
        // Eating on a full food bar fails. `m_38705_(10)` is then applied to the food data before
        // eating works.
        assertTrue(w.run("give explosive_pumpkin_pie", "use").endsWith("FAIL\n"));
        w.player.m_36324_().m_38705_(10);
        w.run("use", "tick 31");
        // The countdown effect is absent 31 ticks after eating starts and present 2 ticks later.
        assertFalse(w.run("player").contains("pie_countdown"));
        w.run("tick 2", "summon minecraft:armor_stand 2 64 0");
        assertTrue(w.run("player").contains("tnt_ultra:pie_countdown"));
        w.run("tick 1190");
        // The player is still alive 1190 ticks after the countdown shows and is dead 10 ticks
        // later. The armor stand 2 blocks away is damaged, yet the ground below stays whole.
        assertTrue(w.player.m_6084_());
        w.run("tick 10");
        assertFalse(w.player.m_6084_());
        assertTrue(w.entities(ArmorStand.class, 5).stream().allMatch(stand -> stand.m_21223_() < stand.m_21233_()));
        assertEquals(0, w.count("minecraft:air", -3, 60, -3, 3, 63, 3));
    }

    @Test
    void explosiveCakeBiteStartsTheCountdownOnlyForAHungryPlayer() {
        World w = new World();
        w.run("give explosive_cake", "use 0 63 2 up", "give minecraft:air", "use 0 64 2 up");
        // An empty-hand bite while full leaves `bites=0` and starts no countdown.
        assertEquals("tnt_ultra:explosive_cake[bites=0]", w.block(0, 64, 2).toString());
        assertFalse(w.run("player").contains("cake_countdown"));
        w.player.m_36324_().m_38705_(10);
        w.run("use 0 64 2 up");
        assertEquals("tnt_ultra:explosive_cake[bites=1]", w.block(0, 64, 2).toString());
        assertTrue(w.run("player").contains("tnt_ultra:cake_countdown"));
        // 1205 ticks after the bite, the player is dead.
        w.run("tick 1205");
        assertFalse(w.player.m_6084_());
    }

    @Test
    void mortarUnloadsToASneakingClickWithAThrowable() {
        World w = new World();
        w.run("tp 0 64 0 0 0", "give mortar_launcher", "use 0 63 2 up", "give dynamite 6", "use 0 64 2 north");
        w.run("give dynamite", "sneak on", "use 0 64 2 north", "sneak off");
        assertEquals("message.tnt_ultra.launcher_unloaded", lastMessage(w).key());
        // Unloading onto a held dynamite returns all 6 loaded ones to the stack, making 7, and the
        // mortar then fires nothing when powered.
        assertEquals("7 tnt_ultra:dynamite", hand(w));
        w.run("give minecraft:air", "setblock 1 64 2 minecraft:redstone_block", "tick 1");
        assertTrue(thrown(w).isEmpty());
    }
}
