// Stand-in for Minecraft's MultiBufferSource: a buffer per render type; Counting counts requests and vertices.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    final class Counting implements MultiBufferSource {
        public final Map<RenderType, Counter> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            Counter counter = buffers.computeIfAbsent(type, t -> new Counter());
            counter.requests++;
            return counter;
        }

        /** Vertices given to every buffer drawing from this texture. */
        public int vertices(ResourceLocation texture) {
            int total = 0;
            for (Map.Entry<RenderType, Counter> entry : buffers.entrySet()) {
                if (texture.equals(entry.getKey().texture())) total += entry.getValue().vertices;
            }
            return total;
        }
    }

    final class Counter implements VertexConsumer {
        public int requests;
        public int vertices;

        @Override
        public void vertex(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int overlay, int light) { vertices++; }
    }
}
