// Stand-in for Minecraft's Warden: keeps anger toward entities and an attack target.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private final Map<UUID, Integer> anger = new HashMap<>();

    public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }

    public void m_219387_(Entity entity, int amount, boolean playSound) { anger.merge(entity.m_20148_(), amount, Integer::sum); }
    public int angerAt(Entity entity) { return anger.getOrDefault(entity.m_20148_(), 0); }
    public void m_219459_(LivingEntity target) { m_6710_(target); }
}
