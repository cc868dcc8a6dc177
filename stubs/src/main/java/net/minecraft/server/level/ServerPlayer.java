// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection and the
// recipes it has been awarded.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.Recipe;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private final Set<ResourceLocation> knownRecipes = new TreeSet<>();

    public ServerPlayer(ServerLevel level, BlockPos pos, GameProfile profile) { super(level, pos, 0.0F, profile); }

    /**
     * Only the ids are recorded; Minecraft's version of this method also sends the recipe change
     * to the client over f_8906_.
     */
    public int m_7281_(Collection<Recipe<?>> recipes) {
        int added = 0;
        for (Recipe<?> recipe : recipes) if (knownRecipes.add(recipe.m_6423_())) added++;
        return added;
    }

    public int m_7279_(Collection<Recipe<?>> recipes) {
        int removed = 0;
        for (Recipe<?> recipe : recipes) if (knownRecipes.remove(recipe.m_6423_())) removed++;
        return removed;
    }

    public Set<ResourceLocation> knownRecipes() { return knownRecipes; }
}
