// Stand-in for Minecraft's BlockRenderDispatcher: draws nothing, records each block it is asked to draw.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    /** One request: the state, a copy of the pose at that moment, and where it came from. */
    public record Draw(BlockState state, Matrix4f pose, int light, int overlay, @Nullable BlockPos pos, @Nullable RenderType type) {
        public Vector3f scale() { return pose.getScale(new Vector3f()); }
    }

    public final List<Draw> draws = new ArrayList<>();

    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        for (RenderType type : ItemBlockRenderTypes.getRenderLayers(state)) buffers.m_6299_(type);
        draws.add(new Draw(state, new Matrix4f(pose.pose()), light, overlay, null, null));
    }

    public void renderBatched(BlockState state, BlockPos pos, BlockGetter level, PoseStack pose, VertexConsumer consumer,
            boolean checkSides, RandomSource random, ModelData data, RenderType type) {
        // The consumer, side check, random source and model data are ignored, and light and
        // overlay are recorded as 0. The game draws the block's model into the consumer, lit from
        // the level.
        draws.add(new Draw(state, new Matrix4f(pose.pose()), 0, 0, pos, type));
    }
}
