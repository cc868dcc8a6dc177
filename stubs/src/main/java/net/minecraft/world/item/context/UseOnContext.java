// Stand-in for Minecraft's UseOnContext: who used which stack on which block face.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    @Nullable private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    public Level m_43725_() { return level; }
    @Nullable public Player getPlayer() { return player; }
    public InteractionHand getHand() { return hand; }
    public ItemStack m_43722_() { return stack; }
    public BlockPos m_8083_() { return hit.getBlockPos(); }
    public Direction getClickedFace() { return hit.getDirection(); }
    public BlockHitResult hit() { return hit; }

    /** The way the player faces, horizontally. */
    public Direction m_8125_() { return player == null ? Direction.NORTH : Direction.m_122364_(player.m_146908_()); }
}
