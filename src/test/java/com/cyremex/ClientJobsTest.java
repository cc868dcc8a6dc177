/*
 * Checks the client side after world setup: the renderer and model layer registrations, and what
 * the last frame drew. Block draws are picked out by block registry key from
 * `Minecraft.lastFrame()`, and their scale, pose or position is compared with the expected state.
 * Each test starts its own `World` and uses ticks and console commands to reach the state to draw.
 */
package com.cyremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

class ClientJobsTest {
    /**
     * `String.valueOf` turns an unregistered type's null key into the text "null" rather than
     * throwing.
     */
    private static String id(EntityType<?> type) { return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(type)); }

    /** What the last frame drew of one block. */
    private static List<BlockRenderDispatcher.Draw> draws(String block) {
        // Keeps every draw of the block in the order the frame recorded them, so `get(0)` is the
        // first draw of that block.
        return Minecraft.lastFrame().blocks().stream().filter(draw -> String.valueOf(ForgeRegistries.BLOCKS.getKey(draw.state().m_60734_())).equals(block)).toList();
    }

    private static int cubes(ModelPart part) {
        // Counts cubes down the whole tree, so a cube moved between parts keeps the total
        // unchanged.
        return part.cubes().size() + part.children().values().stream().mapToInt(ClientJobsTest::cubes).sum();
    }

    @Test
    void clientSetupRegistersTheRenderersAndTheScragbirdLayer() {
        new World();
        // `List` equality also checks order, so the four renderers must be registered exactly in
        // this sequence.
        assertEquals(List.of("tnt_ultra:charged_tnt", "tnt_ultra:thrown_explosive", "tnt_ultra:launcher_control", "tnt_ultra:scragbird"),
                Minecraft.entityRenderers().keySet().stream().map(ClientJobsTest::id).toList());
        assertEquals(List.of("tnt_ultra:tnt_camo"), Minecraft.blockEntityRenderers().keySet().stream()
                .map(type -> String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type))).toList());
        ModelPart root = Minecraft.bakedLayers().get(new ModelLayerLocation(new ResourceLocation("tnt_ultra", "scragbird"), "main"));
        assertEquals(List.of("body", "head", "left_wing", "right_wing", "left_leg", "right_leg", "center_tail", "left_tail", "right_tail"),
                List.copyOf(root.children().keySet()));
        assertEquals(List.of("crest"), List.copyOf(root.m_171324_("head").children().keySet()));
        // Twenty cubes across the root, its nine parts and the head's crest.
        assertEquals(20, cubes(root));
    }

    @Test
    void primedChargesDrawTheirStateSwellingAtTheEndAndTheNukeLarger() {
        World world = new World();
        world.placeAndLight("tnt_5x", 12, 0);
        world.placeAndLight("tnt_nuclear", -12, 0);
        // One tick after lighting, the 5x charge draws at scale 1.0 and the nuclear charge at 3.5.
        world.run("tick");
        float plain = draws("tnt_ultra:tnt_5x").get(0).scale().x;
        assertEquals(1.0F, plain, 1e-4F);
        assertEquals(3.5F, draws("tnt_ultra:tnt_nuclear").get(0).scale().x, 1e-4F);
        world.run("tick 77");
        float swollen = draws("tnt_ultra:tnt_5x").get(0).scale().x;
        // 78 ticks in, the swell factor must lie in (1.05, 1.3]. The nuke is the same factor times
        // 3.5.
        assertTrue(swollen > 1.05F && swollen <= 1.3F, "scale " + swollen);
        assertEquals(3.5F * swollen, draws("tnt_ultra:tnt_nuclear").get(0).scale().x, 1e-4F);
    }

    @Test
    void launcherDrawsItsBarrelAndCollarTurnedToItsAim() {
        World world = new World();
        world.run("tp 0 64 0 120 -40", "give tnt_ultra:mortar_launcher", "use 3 63 0 up", "use 3 64 0 up", "tick 2");
        double yaw = Math.toRadians(120), pitch = Math.toRadians(-40);
        // The look vector for yaw 120 and pitch -40 is about (-0.663, 0.643, -0.383). For example
        // x = -sin 120° · cos(-40°) = -0.866 · 0.766.
        Vector3f aim = new Vector3f((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
        for (String part : List.of("minecraft:polished_deepslate", "minecraft:copper_block")) {
            BlockRenderDispatcher.Draw draw = draws(part).get(0);
            Vector3f front = draw.pose().transformPosition(new Vector3f(0.5F, 0.5F, 0.0F));
            Vector3f back = draw.pose().transformPosition(new Vector3f(0.5F, 0.5F, 1.0F));
            // Maps the block's local front (z 0) and back (z 1) through the draw pose. The
            // normalised front-minus-back direction must match the aim within 1e-3.
            Vector3f axis = front.sub(back).normalize();
            assertTrue(axis.distance(aim) < 1e-3F, part + " points " + axis);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void scragbirdIsDrawnWithItsTextureOneInAHundredOneEyed() throws Exception {
        World world = new World();
        world.run("tp 0 64 0", "summon tnt_ultra:scragbird 4 64 4");
        Mob bird = world.entities(Mob.class, 10).get(0);
        EntityRenderer<Mob> renderer = (EntityRenderer<Mob>) Minecraft.entityRenderers().get(bird.getType());
        ResourceLocation normal = new ResourceLocation("tnt_ultra", "textures/entity/scragbird_3d_64.png");
        ResourceLocation oneEye = new ResourceLocation("tnt_ultra", "textures/entity/scragbird_one_eye.png");
        for (boolean oneEyed : new boolean[] {true, false}) {
            // Draws random UUIDs until `floorMod(hashCode, 100)` is 0 or not, as needed.
            // `floorMod` keeps negative hashes in 0..99, for example -100 gives 0 and -1 gives 99.
            bird.setUUID(Stream.generate(UUID::randomUUID).filter(id -> (Math.floorMod(id.hashCode(), 100) == 0) == oneEyed).findFirst().orElseThrow());
            world.run("tick");
            assertEquals(oneEyed ? oneEye : normal, renderer.m_5478_(bird));
        }
        for (ResourceLocation texture : List.of(normal, oneEye)) {
            // Both textures load from the classpath under /assets/tnt_ultra/ and must be 64 pixels
            // wide.
            assertEquals(64, ImageIO.read(getClass().getResource("/assets/tnt_ultra/" + texture.m_135815_())).getWidth());
        }
    }

    @Test
    void camoTntDrawsItsMimic() {
        World world = new World();
        // Oak planks are used on the camo block, which stays `tnt_camo` but must be drawn once as
        // oak planks at its own position.
        world.run("give tnt_camo", "use 0 63 4 up", "give minecraft:oak_planks", "use 0 64 4 up", "tick");
        assertEquals("tnt_ultra:tnt_camo", world.id(0, 64, 4));
        List<BlockRenderDispatcher.Draw> draws = draws("minecraft:oak_planks");
        assertEquals(1, draws.size());
        assertEquals(new BlockPos(0, 64, 4), draws.get(0).pos());
    }

    @Test
    void fireKeyWhileRidingFiresOncePerPress() {
        World world = new World();
        world.run("give tnt_ultra:tnt_cannon", "use 3 63 0 up", "use 3 64 0 up", "give tnt_5x 3");
        // Thirty ticks of jump use only one of three charges. A later attack key uses one more.
        for (int tick = 0; tick < 30; tick++) world.run("key jump", "tick");
        assertEquals("2 tnt_ultra:tnt_5x", world.player.m_21205_().toString());
        world.run("tick", "key attack", "tick", "tick");
        assertEquals("1 tnt_ultra:tnt_5x", world.player.m_21205_().toString());
        // After sneaking, no entity line says "riding", and a later jump leaves the count at 1.
        assertTrue(world.run("sneak on", "entities 2").lines().noneMatch(line -> line.contains("riding")));
        world.run("tick 30", "key jump", "tick", "tick");
        assertEquals("1 tnt_ultra:tnt_5x", world.player.m_21205_().toString());
    }
}
