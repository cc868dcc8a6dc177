// Stand-in for Minecraft's ModelPart: a posed part holding its cubes and named children; drawing feeds every cube face to the consumer.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    /** A box in pixels, its texture corner (u, v) in pixels and the texture's size. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int u, int v, int texWidth, int texHeight, boolean mirror) { }

    /** Corner indices (bit 0: max x, bit 1: max y, bit 2: max z) of the six faces, then the axes of the face's width and height. */
    private static final int[][] FACES = {
        {0, 2, 6, 4, 2, 1}, {1, 5, 7, 3, 2, 1}, {0, 4, 5, 1, 0, 2}, {2, 3, 7, 6, 0, 2}, {0, 1, 3, 2, 0, 1}, {4, 6, 7, 5, 0, 1}};

    public float x, y, z;
    public float f_104203_, f_104204_, f_104205_;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("no child part named " + name);
        return child;
    }

    public List<Cube> cubes() { return cubes; }
    public Map<String, ModelPart> children() { return children; }

    public void setPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        f_104203_ = pose.xRot(); f_104204_ = pose.yRot(); f_104205_ = pose.zRot();
    }

    public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        // This part has no visible flag, unlike the game's part, which skips drawing itself and
        // its children when hidden.
        if (cubes.isEmpty() && children.isEmpty()) return;
        pose.m_85836_();
        pose.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        Matrix4f matrix = pose.pose();
        Vector3f point = new Vector3f();
        for (Cube cube : cubes) {
            float[] min = {cube.minX / 16.0F, cube.minY / 16.0F, cube.minZ / 16.0F};
            float[] max = {cube.maxX / 16.0F, cube.maxY / 16.0F, cube.maxZ / 16.0F};
            for (int[] face : FACES) {
                float width = (max[face[4]] - min[face[4]]) * 16.0F;
                float height = (max[face[5]] - min[face[5]]) * 16.0F;
                for (int i = 0; i < 4; i++) {
                    int corner = face[i];
                    matrix.transformPosition((corner & 1) != 0 ? max[0] : min[0], (corner & 2) != 0 ? max[1] : min[1], (corner & 4) != 0 ? max[2] : min[2], point);
                    // Every face here takes its texture from the same corner (u, v). The game's
                    // box layout instead puts each of the six faces at its own offset around that
                    // corner.
                    boolean right = (i == 1 || i == 2) != cube.mirror;
                    float u = (cube.u + (right ? width : 0.0F)) / cube.texWidth;
                    float v = (cube.v + (i >= 2 ? height : 0.0F)) / cube.texHeight;
                    consumer.vertex(point.x, point.y, point.z, red, green, blue, alpha, u, v, overlay, light);
                }
            }
        }
        for (ModelPart child : children.values()) child.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
        pose.m_85849_();
    }
}
