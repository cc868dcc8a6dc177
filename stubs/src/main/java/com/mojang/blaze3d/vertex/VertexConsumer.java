// Stand-in for Minecraft's VertexConsumer: takes vertices, each already placed by the pose.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void vertex(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int overlay, int light);
}
