package com.cyremex;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/** A fresh stand-in world with its player, driven through the console as a player would. */
final class World {
    final MinecraftServer server = MinecraftServer.start(1L);
    final ServerLevel level = server.level();
    final ServerPlayer player = server.player();
    private final Main console = new Main(server);

    /** Runs console commands, one per argument; returns what they printed. */
    String run(String... commands) {
        StringBuilder out = new StringBuilder();
        // Outputs are joined as printed, with no separator added.
        for (String command : commands) out.append(console.run(command));
        return out.toString();
    }

    BlockState block(int x, int y, int z) { return level.m_8055_(new BlockPos(x, y, z)); }

    /**
     * String.valueOf turns a missing key into "null" instead of throwing.
     */
    String id(int x, int y, int z) { return String.valueOf(ForgeRegistries.BLOCKS.getKey(block(x, y, z).m_60734_())); }

    /** How many blocks of an id lie in a box, corners included. */
    int count(String id, int x1, int y1, int z1, int x2, int y2, int z2) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
        int found = 0;
        // Bounds are inclusive and must run low to high; a reversed pair counts nothing.
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) {
            if (level.m_8055_(new BlockPos(x, y, z)).m_60734_() == block) found++;
        }
        return found;
    }

    <T extends Entity> List<T> entities(Class<T> type, double radius) {
        // The area is an axis-aligned box, not a sphere, so its corners lie further than radius
        // from the player.
        return level.m_45976_(type, new AABB(player.m_20182_(), player.m_20182_()).m_82400_(radius));
    }

    /** Places a charge or block from the hand on the grass at x 63 z, then lights it with flint and steel. */
    void placeAndLight(String item, int x, int z) {
        // The item is placed on top of the grass at y 63; the flint and steel is then used on what
        // was placed at y 64.
        run("give " + item, "use " + x + " 63 " + z + " up", "give minecraft:flint_and_steel", "use " + x + " 64 " + z + " up");
    }
}
