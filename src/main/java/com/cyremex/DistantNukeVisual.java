/*
 * Scales the render matrix by 3.5 on every axis when a block-showing entity displays the
 * tnt_nuclear block, leaving it unchanged for any other block. Both reflective methods are looked
 * up on first use and cached in static fields.
 */
package com.cyremex;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class DistantNukeVisual {
	private static Method getDisplayState, matrixScale;

	/**
	 * Any reflective failure is swallowed, so the entity simply renders at normal size.
	 */
	public static void scale(Entity entity, Object matrix) {
		try {
			if (getDisplayState == null) {
				getDisplayState = entity.getClass().getDeclaredMethod("getDisplayState");
				getDisplayState.setAccessible(true);
			}
			BlockState block = (BlockState) getDisplayState.invoke(entity);
			if (!"tnt_ultra:tnt_nuclear".equals(String.valueOf(ForgeRegistries.BLOCKS.getKey(block.m_60734_())))) return;
			if (matrixScale == null) matrixScale = matrix.getClass().getMethod("m_85841_", float.class, float.class, float.class);
			matrixScale.invoke(matrix, 3.5f, 3.5f, 3.5f);
		} catch (ReflectiveOperationException ignored) {
		}
	}
}
