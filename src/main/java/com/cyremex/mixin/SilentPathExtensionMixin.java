/*
 * Appends four wool blocks to the path that placeSilentRainbow lays, running after the original
 * method returns. One horizontal unit step is derived from direction. Each distance from 12 to 15
 * then gets its own column search for a foundation, and wool is placed wherever one is found.
 */
package com.cyremex.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.cyremex.NewExplosives", remap = false)
public abstract class SilentPathExtensionMixin {
    // Adds four more wool blocks, 12 to 15 blocks out along the dominant horizontal axis.
    @Inject(method = "placeSilentRainbow", at = @At("TAIL"), remap = false)
    private static void cyreMex$extendSilentPath(ServerLevel level, BlockPos origin, Vec3 direction, CallbackInfo ci) {
        String[] rainbow = new String[] { "red_wool", "orange_wool", "yellow_wool", "lime_wool" };
        // The larger of the x and z components wins, and ties go to x. A direction of (-0.6, y,
        // 0.6) gives dx = -1 and dz = 0.
        int dx = Math.abs(direction.f_82479_) >= Math.abs(direction.f_82481_) ? (direction.f_82479_ >= 0.0 ? 1 : -1) : 0;
        // z sets the step only when x loses, so the path never goes diagonally. A zero direction
        // gives dx = 1.
        int dz = dx == 0 ? (direction.f_82481_ >= 0.0 ? 1 : -1) : 0;
        for (int d = 12; d < 16; d++) {
            int x = origin.m_123341_() + dx * d;
            int z = origin.m_123343_() + dz * d;
            BlockPos foundation = null;
            // Search downward for a replaceable spot resting on a solid block.
            for (int y = origin.m_123342_() + 2; y >= Math.max(level.m_141937_() + 1, origin.m_123342_() - 9); y--) {
                // The scan runs from two above origin down to nine below, but never lower than one
                // above m_141937_, so the block below a candidate stays in range. An origin y of
                // 64 checks 66 down to 55.
                BlockPos candidate = new BlockPos(x, y, z);
                BlockState state = level.m_8055_(candidate);
                BlockState below = level.m_8055_(candidate.m_7495_());
                if ((state.m_60795_() || state.m_247087_()) && !below.m_60795_()) {
                    foundation = candidate;
                    break;
                }
            }
            // rainbow[d - 12] maps distance 12 to red and 15 to lime. A null lookup or a column
            // with no foundation is left unchanged.
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", rainbow[d - 12]));
            if (foundation != null && block != null) {
                level.m_7731_(foundation, block.m_49966_(), 3);
            }
        }
    }
}
