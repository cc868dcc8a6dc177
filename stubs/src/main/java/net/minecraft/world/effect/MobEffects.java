// Stand-in for Minecraft's MobEffects: slowness, hunger, poison and wither (poison and wither
// hurt on a plain interval; poison spares the last heart).
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class MobEffects {
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81));
    /**
     * Hunger does nothing on any tick here; Minecraft's hunger adds food exhaustion to a player
     * every tick.
     */
    public static final MobEffect f_19612_ = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653));
    public static final MobEffect f_19614_ = register("poison", new Hurting(25, true));
    public static final MobEffect f_19615_ = register("wither", new Hurting(40, false));

    private MobEffects() { }

    private static MobEffect register(String id, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }

    private static final class Hurting extends MobEffect {
        private final int interval;
        private final boolean sparesLastHeart;

        Hurting(int interval, boolean sparesLastHeart) {
            super(MobEffectCategory.HARMFUL, 0x4E9331);
            this.interval = interval;
            this.sparesLastHeart = sparesLastHeart;
        }

        @Override public boolean m_6584_(int duration, int amplifier) { return duration % Math.max(1, interval >> amplifier) == 0; }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            // Wither hurts with magic damage here; Minecraft's wither uses its own wither damage
            // source.
            if (!sparesLastHeart || entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        }
    }
}
