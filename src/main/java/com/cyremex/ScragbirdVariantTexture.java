package com.cyremex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class ScragbirdVariantTexture{
	private static final ResourceLocation NORMAL=new ResourceLocation("tnt_ultra","textures/entity/scragbird_3d_64.png");
	private static final ResourceLocation ONE_EYE=new ResourceLocation("tnt_ultra","textures/entity/scragbird_one_eye.png");

	private ScragbirdVariantTexture(){}

////ENTRY POINTS////

	public static ResourceLocation texture(Entity entity){
		// Picked from the UUID, so the same bird always looks the same; about one in a hundred gets the one-eyed texture.
		return Math.floorMod(entity.m_20148_().hashCode(),100)==0?ONE_EYE:NORMAL;
	}
}
