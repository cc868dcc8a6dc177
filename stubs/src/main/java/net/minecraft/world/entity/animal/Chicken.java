// Stand-in for Minecraft's Chicken.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Lays no eggs in this stub, unlike Minecraft's chicken.
 */
public class Chicken extends Animal {
    public Chicken(EntityType<? extends Chicken> type, Level level) { super(type, level); }

    @Override
    @Nullable
    public Chicken m_142606_(ServerLevel level, AgeableMob mate) { return EntityType.f_20555_.m_20615_(level); }
}
