// Stand-in for Minecraft's CubeListBuilder: collects boxes, each with the texture corner and mirror flag set before it.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    public record Box(int u, int v, float x, float y, float z, float width, float height, float depth, boolean mirror) { }

    private final List<Box> boxes = new ArrayList<>();
    private int u, v;
    private boolean mirror;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    public CubeListBuilder m_171514_(int u, int v) { this.u = u; this.v = v; return this; }

    public CubeListBuilder m_171480_() { mirror = true; return this; }

    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new Box(u, v, x, y, z, width, height, depth, mirror));
        return this;
    }

    public List<Box> boxes() { return boxes; }
}
