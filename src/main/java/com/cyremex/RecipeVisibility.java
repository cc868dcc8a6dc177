/*
 * Every 20 ticks, at the end of a server player's tick, checks the player's inventory for
 * gunpowder and shows or hides all tnt_ultra recipes for that player to match. The last state is
 * kept in the player's persistent data, so the recipe list is only gathered and sent on the first
 * check or when the state changes.
 */
package com.cyremex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid="tnt_ultra",bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class RecipeVisibility{
	private static final String KEY="CyreMexRecipesVisible";
	private static final String INIT_KEY="CyreMexRecipeVisibilityInitialized";

	private RecipeVisibility(){}

////ENTRY POINTS////

	@SubscribeEvent public static void playerTick(TickEvent.PlayerTickEvent event){
		if(event.phase!=TickEvent.Phase.END||!(event.player instanceof ServerPlayer player)||player.f_19797_%20!=0)return;
		Item gunpowder=ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft","gunpowder"));if(gunpowder==null)return;
		// An unset boolean reads as false, so INIT_KEY forces the first pass even for a player who
		// starts without gunpowder.
		boolean visible=player.m_150109_().m_36063_(new ItemStack(gunpowder));boolean remembered=player.getPersistentData().m_128471_(KEY);if(player.getPersistentData().m_128471_(INIT_KEY)&&visible==remembered)return;
		List<Recipe<?>> recipes=new ArrayList<>();
		for(Recipe<?> recipe:player.m_9236_().m_7465_().m_44051_()){if(recipe.m_6423_().m_135827_().equals("tnt_ultra"))recipes.add(recipe);}
		// All tnt_ultra recipes go to m_7281_ when gunpowder is present and to m_7279_ otherwise.
		if(visible)player.m_7281_(recipes);else player.m_7279_(recipes);
		player.getPersistentData().m_128379_(KEY,visible);player.getPersistentData().m_128379_(INIT_KEY,true);
	}
}
