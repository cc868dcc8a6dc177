// Stand-in for Minecraft's MultiBufferSource: a buffer per render type; the stand-in has no screen, so
// its buffers take every vertex and keep none.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    MultiBufferSource DISCARDING = type -> (x, y, z, red, green, blue, alpha, u, v, overlay, light) -> { };
}
