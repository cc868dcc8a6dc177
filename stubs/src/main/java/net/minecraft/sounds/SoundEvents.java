// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11750_ = sound("entity.chicken.ambient");
    public static final SoundEvent f_11751_ = sound("entity.chicken.death");
    public static final SoundEvent f_11753_ = sound("entity.chicken.hurt");
    public static final SoundEvent f_11797_ = sound("block.dispenser.fail");
    public static final SoundEvent f_11860_ = sound("entity.ender_dragon.growl");
    public static final SoundEvent f_11913_ = sound("entity.generic.explode");
    public static final SoundEvent f_11932_ = sound("entity.firework_rocket.launch");
    public static final SoundEvent f_12019_ = sound("block.lever.click");
    public static final SoundEvent f_12286_ = sound("block.portal.ambient");
    public static final SoundEvent f_12335_ = sound("block.dispenser.dispense");
    /**
     * The holder's owner is null here, unlike Minecraft's registered reference.
     */
    public static final Holder.Reference<SoundEvent> f_12355_ = new Holder.Reference<>(null, sound("block.bell.use"));
    public static final SoundEvent f_12473_ = sound("entity.snowball.throw");
    public static final SoundEvent f_12511_ = sound("entity.generic.burn");
    public static final SoundEvent f_12512_ = sound("entity.tnt.primed");
    public static final SoundEvent f_215771_ = sound("entity.warden.sonic_boom");

    private SoundEvents() { }

    /**
     * These sounds are made without going into Minecraft's sound registry, which the real class
     * fills.
     */
    private static SoundEvent sound(String id) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", id)); }
}
