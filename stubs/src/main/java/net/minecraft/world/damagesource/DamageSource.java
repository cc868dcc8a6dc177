// Stand-in for Minecraft's DamageSource: what hurt an entity, who caused it, and its damage type
// tags.
package net.minecraft.world.damagesource;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    @Nullable private final Entity causing;
    private final Set<TagKey<DamageType>> tags;

    public DamageSource(String type, @Nullable Entity causing, Set<TagKey<DamageType>> tags) {
        this.type = type;
        this.causing = causing;
        this.tags = tags;
    }

    public boolean m_269533_(TagKey<DamageType> tag) { return tags.contains(tag); }
    @Nullable public Entity getEntity() { return causing; }
    /**
     * Only genericKill counts here; Minecraft uses the bypasses_invulnerability tag, which also
     * holds out-of-world damage.
     */
    public boolean bypassesInvulnerability() { return type.equals("genericKill"); }

    @Override public String toString() { return type; }
}
