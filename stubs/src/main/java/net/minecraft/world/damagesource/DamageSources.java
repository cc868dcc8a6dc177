// Stand-in for Minecraft's DamageSources: the damage sources of a level.
package net.minecraft.world.damagesource;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;

public class DamageSources {
    /**
     * Sources made here carry no tags, so m_269533_ is false for them even where Minecraft tags
     * the type, as it does fire and fall damage.
     */
    private static DamageSource plain(String type) { return new DamageSource(type, null, Set.of()); }

    public DamageSource m_269109_() { return plain("freeze"); }
    public DamageSource m_269425_() { return plain("magic"); }
    public DamageSource m_287172_() { return plain("genericKill"); }
    public DamageSource fall() { return plain("fall"); }
    public DamageSource onFire() { return plain("onFire"); }
    public DamageSource lightningBolt() { return plain("lightningBolt"); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, Set.of()); }
    public DamageSource playerAttack(LivingEntity player) { return new DamageSource("player", player, Set.of()); }
    public DamageSource thrown(Entity projectile, @Nullable Entity owner) { return new DamageSource("thrown", owner, Set.of()); }
    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return new DamageSource("arrow", owner, Set.of()); }

    public DamageSource explosion(Explosion explosion, @Nullable Entity source, @Nullable LivingEntity attacker) {
        return new DamageSource("explosion", attacker, Set.of(DamageTypeTags.f_268415_));
    }
}
