// Stand-in for Minecraft's DefaultAttributes: the attributes each living entity type starts with,
// the vanilla ones plain and the mod's from the attribute creation event.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() { }

    public static AttributeSupplier get(EntityType<?> type) {
        return SUPPLIERS.getOrDefault(type, AttributeSupplier.builder().add(Attributes.f_22276_)
                .m_22268_(Attributes.f_22279_, 0.25D).add(Attributes.f_22281_).add(Attributes.f_22277_).m_22265_());
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
