package com.cyremex;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fires a block's TNT from a cannon. It finds the primed entity that the block's ignition spawned
 * and relaunches it.
 */
public final class CannonCompatibility {
	private static final Method SET_DISPLAY;
	static {
		Method method = null;
		try {
			method = Class.forName("com.cyremex.CyreMexMod$ChargedTntEntity").getDeclaredMethod("setDisplayState", BlockState.class);
			method.setAccessible(true);
		} catch (ReflectiveOperationException ignored) {}
		SET_DISPLAY = method;
	}

	private CannonCompatibility() {}

	public static void fire(TntBlock block, Level level, Vec3 position, Vec3 velocity, Player player) {
		if (level.f_46443_) return;
		if (level instanceof ServerLevel serverLevel) {
			// Records entity ids before ignition so only entities spawned by this call are
			// adjusted.
			Set<Integer> before = new HashSet<>();
			for (Entity entity : serverLevel.m_8583_()) before.add(entity.m_19879_());
			BlockPos pos = BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
			BlockState state = block.m_49966_();
			block.onCaughtFire(state, level, pos, null, player);
			int i = 0;
			// Searches a box of radius 3.5 around the firing point, which is enough to catch TNT
			// spawned at the floored block position.
			for (Entity entity : level.m_45976_(Entity.class, new AABB(position, position).m_82400_(3.5))) {
				if (!before.contains(entity.m_19879_()) && entity instanceof PrimedTnt tnt) {
					tnt.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
					tnt.m_32085_(100);
					// Launch speed is 1.9 times the given velocity. For example, (1, 0, 0) becomes
					// (1.9, 0, 0).
					tnt.m_20256_(velocity.m_82490_(1.9));
					if (SET_DISPLAY != null && entity.getClass().getName().equals("com.cyremex.CyreMexMod$ChargedTntEntity")) {
						try { SET_DISPLAY.invoke(tnt, state); } catch (ReflectiveOperationException ignored) {}
					}
					i++;
				}
			}
			// Falls back to spawning a visual primed TNT when ignition produced no PrimedTnt
			// entity.
			if (i == 0) {
				PrimedTnt tnt = VisualPrimedTnt.create(level, position.f_82479_, position.f_82480_, position.f_82481_, player, state);
				tnt.m_32085_(100);
				tnt.m_20256_(velocity.m_82490_(1.9));
				level.m_7967_(tnt);
			}
		}

	}
}
