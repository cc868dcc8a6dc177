// Stand-in for Minecraft's LivingEntity: health and death, effects that tick, attributes, hands
// and equipment, and plain walking physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    public float yHeadRot;
    public float yBodyRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.get(type);
        if (supplier != null) supplier.values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(value)));
        health = m_21233_();
    }

    @Override protected void m_8097_() { }

    // ---- attributes and health ----

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        // A missing attribute is created here at its default, so this never gives null, unlike
        // Minecraft.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.defaultValue()));
    }

    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).getValue(); }
    public void setHealth(float value) { health = Math.max(0.0F, Math.min(value, m_21233_())); }
    public void m_5634_(float amount) { if (health > 0.0F) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_20147_() && !source.bypassesInvulnerability() || isDeadOrDying() || m_9236_().f_46443_) return false;
        // Damage comes straight off health here, with no armour, resistance or hurt cooldown,
        // unlike Minecraft, where these can lower or block a hit.
        setHealth(health - amount);
        f_19864_ = true;
        if (health <= 0.0F) die(source);
        return true;
    }

    /** Dying: Forge's death event, then the body goes (a player's stays, dead). */
    public void die(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            if (health <= 0.0F) health = 1.0F;
            return;
        }
        dead = true;
        health = 0.0F;
        // Removal is immediate here; in Minecraft the body stays for a short death animation
        // before it goes.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) m_146870_();
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Jump Boost does not shorten the fall here, unlike Minecraft; a 5.5-block fall at
        // multiplier 1 gives ceil(2.5) = 3.
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        return damage > 0 && m_6469_(source, damage);
    }

    public boolean m_5789_() { return true; }
    public boolean m_6779_(LivingEntity target) { return target.m_5789_(); }

    /** True when nothing solid stands between the two entities' eyes. */
    public boolean m_142582_(Entity other) {
        return m_9236_().m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        // A weaker but longer effect replaces the stronger one outright here, while Minecraft
        // keeps the stronger and holds the longer in reserve.
        if (old != null && old.getDuration() > effect.getDuration() && old.getAmplifier() >= effect.getAmplifier()) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    @Nullable public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    protected void tickEffects() {
        for (MobEffectInstance effect : new ArrayList<>(effects.values())) {
            if (!effect.tick(this)) effects.remove(effect.getEffect(), effect);
        }
    }

    // ---- hands and equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    public void m_21190_(InteractionHand hand) { }
    public void m_6674_(InteractionHand hand) { }

    @Override public void m_5616_(float yaw) { yHeadRot = yaw; }
    @Override public void m_5618_(float yaw) { yBodyRot = yaw; }

    @Nullable protected SoundEvent m_7515_() { return null; }
    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable protected SoundEvent m_5592_() { return null; }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_213877_()) return;
        tickEffects();
        if (m_213877_() || !m_6084_()) return;
        m_8107_();
        if (m_20202_() == null) {
            fall(0.08D, 0.98D);
            if (m_20096_()) m_20334_(m_20184_().f_82479_ * 0.6D, m_20184_().f_82480_, m_20184_().f_82481_ * 0.6D);
        }
        touchBlocks();
    }

    /** The living part of a tick (a mob's AI runs here). */
    public void m_8107_() { }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }
}
