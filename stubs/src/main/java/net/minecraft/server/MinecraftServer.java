// Stand-in for Minecraft's server: loads the mod, makes the flat world and its player, and ticks
// them (with the client in the same process).
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.ModLoader;

public class MinecraftServer {
    private static MinecraftServer current;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final ArrayDeque<Runnable> work = new ArrayDeque<>();

    private MinecraftServer(long seed) {
        ModLoader.load();
        level = new ServerLevel(seed);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        player = new ServerPlayer(level, new BlockPos(0, 64, 0), new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        level.m_7967_(player);
        Minecraft.m_91087_().f_91074_ = player;
    }

    /** A fresh world (the previous one unloads); the mod is loaded once per process. */
    public static synchronized MinecraftServer start(long seed) {
        if (current != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(current.level));
        current = new MinecraftServer(seed);
        return current;
    }

    public static MinecraftServer current() { return current; }

    public ServerLevel level() { return level; }
    public ServerPlayer player() { return player; }

    /**
     * This always waits for the next tick, while Minecraft runs it at once on the server thread.
     */
    public void execute(Runnable task) { work.add(task); }

    public void tick() {
        while (!work.isEmpty()) work.poll().run();
        level.tick();
        Minecraft.m_91087_().tick();
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }
}
