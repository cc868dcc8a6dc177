// Stand-in for Minecraft's ServerPlayerGameMode: what a player's clicks do — Forge's interact
// events first, then the block's use, then the item's use on the block or in the air.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public final class ServerPlayerGameMode {
    private ServerPlayerGameMode() { }

    public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        // Only cancellation is read here; Forge's handling also honours the event's useBlock and
        // useItem results and calls the item's onItemUseFirst before the block is used.
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = player.m_21120_(hand);
        boolean bypass = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
        if (!bypass) {
            BlockState state = level.m_8055_(pos);
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result.m_19077_()) return result;
        }
        if (stack.m_41619_() || player.m_36335_().isOnCooldown(stack.m_41720_())) return InteractionResult.PASS;
        return stack.m_41720_().useOn(new UseOnContext(level, player, hand, stack, hit));
    }

    public static InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // No RightClickItem event is posted here, unlike in Forge.
        if (stack.m_41619_() || player.m_36335_().isOnCooldown(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
        if (result.object() != stack) player.setItemInHand(hand, result.object());
        return result.result();
    }

    public static InteractionResult interactOn(ServerPlayer player, Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific specific = new PlayerInteractEvent.EntityInteractSpecific(player, hand, target);
        if (MinecraftForge.EVENT_BUS.post(specific)) return specific.getCancellationResult();
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target.interact(player, hand);
    }

    /** A player breaks a block: the block hears of it, Forge's break event may stop it. */
    public static boolean destroyBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        state.m_60734_().m_5707_(level, pos, state, player);
        // Nothing drops here, and a waterlogged block leaves air rather than its fluid as in
        // Minecraft.
        return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
}
