// Stand-in for Minecraft's PartDefinition: a part's boxes, pose and named children, baked into a ModelPart.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.Box> boxes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    public PartDefinition(List<CubeListBuilder.Box> boxes, PartPose pose) {
        this.boxes = boxes;
        this.pose = pose;
    }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(List.copyOf(cubes.boxes()), pose);
        children.put(name, child);
        return child;
    }

    public Map<String, PartDefinition> children() { return children; }

    public ModelPart bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (CubeListBuilder.Box b : boxes) {
            cubes.add(new ModelPart.Cube(b.x(), b.y(), b.z(), b.x() + b.width(), b.y() + b.height(), b.z() + b.depth(), b.u(), b.v(), texWidth, texHeight, b.mirror()));
        }
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(cubes, parts);
        part.setPose(pose);
        return part;
    }
}
