/*
 * Adds a written-book item that fills itself with crafting pages for this mod's recipes when used.
 * On each use, writePages returns early if the stack already holds the version 3 marker and a
 * pages entry. Otherwise it gathers every tnt_ultra recipe with a non-empty output, drops the
 * mortar and napalm shells, gives each a category and sorts them. It then stores a title page, one
 * header page per category and one page per recipe in the stack's tag. Pages use a custom font in
 * which each known item maps to one private-use character, so ingredient pictures are plain text.
 */
package com.cyremex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RecipeGuide {
	private static final DeferredRegister<Item> ITEMS=DeferredRegister.create(ForgeRegistries.ITEMS,"tnt_ultra");
	private static final RegistryObject<Item> GUIDE=ITEMS.register("explosive_gadgets_guide",() -> new GuideItem(new Item.Properties().m_41487_(1)));
	private static final ResourceLocation ICON_FONT=new ResourceLocation("tnt_ultra","recipe_icons");
	/**
	 * Maps item id strings to glyphs; it is filled once in the static block and read only through
	 * ingredientIcon.
	 */
	private static final Map<String,Character> ICONS=new LinkedHashMap<>();
	/**
	 * Order here fixes each glyph. Index 0, minecraft:gunpowder, becomes U+E000 and index 1,
	 * minecraft:paper, becomes U+E001, so inserting an entry shifts every later glyph and the
	 * recipe_icons font has to follow the same order.
	 */
	private static final String[] ICON_IDS={"minecraft:gunpowder","minecraft:paper","minecraft:string","minecraft:tnt","minecraft:redstone","minecraft:iron_ingot","minecraft:copper_ingot","minecraft:glass","minecraft:black_stained_glass","minecraft:charcoal","minecraft:writable_book","minecraft:feather","minecraft:egg","minecraft:rotten_flesh","minecraft:water_bucket","minecraft:lava_bucket","minecraft:snow_block","minecraft:ice","minecraft:sweet_berries","minecraft:cactus","minecraft:sand","minecraft:cobweb","minecraft:lightning_rod","minecraft:blaze_powder","minecraft:fire_charge","minecraft:blue_dye","minecraft:red_dye","minecraft:bone_meal","minecraft:oak_sapling","minecraft:oak_log","minecraft:sponge","minecraft:slime_ball","minecraft:piston","minecraft:ender_pearl","minecraft:obsidian","minecraft:clock","minecraft:wither_rose","minecraft:poisonous_potato","minecraft:pointed_dripstone","minecraft:sculk","minecraft:echo_shard","minecraft:bell","minecraft:stone_pressure_plate","minecraft:lever","minecraft:dispenser","minecraft:smooth_stone","minecraft:stick","minecraft:quartz","minecraft:iron_block","minecraft:copper_block","minecraft:redstone_block","minecraft:diamond","minecraft:diamond_block","tnt_ultra:sulfur","tnt_ultra:dynamite","tnt_ultra:tnt_2x","tnt_ultra:tnt_5x","tnt_ultra:tnt_10x","tnt_ultra:tnt_20x","tnt_ultra:tnt_50x","tnt_ultra:tnt_5x_sponge","tnt_ultra:tnt_20x_sponge","tnt_ultra:tnt_water","tnt_ultra:tnt_water_5x","tnt_ultra:tnt_lava","tnt_ultra:tnt_lava_5x","tnt_ultra:tnt_tunnel_straight","tnt_ultra:tnt_reverse_time","tnt_ultra:tnt_reverse_time_3m","tnt_ultra:tnt_web","tnt_ultra:tnt_chicken","tnt_ultra:molotov","tnt_ultra:airstrike_flare"};

	static {
		// Each listed item gets its own private-use glyph in the icon font, in list order.
		for(int i=0;i<ICON_IDS.length;i++)ICONS.put(ICON_IDS[i],(char)(0xE000+i));
	}

	private RecipeGuide(){}

////ENTRY POINTS////

	public static void bootstrap(IEventBus bus){ITEMS.register(bus);}

	/**
	 * Puts the guide into every creative tab whose key starts with tnt_ultra:, not only the main
	 * one.
	 */
	public static void creative(BuildCreativeModeTabContentsEvent event){if(event.getTabKey().m_135782_().toString().startsWith("tnt_ultra:"))event.accept(GUIDE);}

////GUIDE ITEM////

	static final class GuideItem extends WrittenBookItem{
		GuideItem(Properties properties){super(properties);}

		/**
		 * Pages are written into the held stack's tag before the superclass use runs, so it works
		 * on the freshly written content.
		 */
		@Override public InteractionResultHolder<ItemStack> m_7203_(Level level,Player player,InteractionHand hand){writePages(player.m_21120_(hand),level);return super.m_7203_(level,player,hand);}
		@Override public void m_7373_(ItemStack stack,Level level,List<Component> tooltip,TooltipFlag flag){tooltip.add(Component.m_237115_("item.tnt_ultra.explosive_gadgets_guide.tooltip").m_130940_(ChatFormatting.GRAY));}
		@Override public boolean m_5812_(ItemStack stack){return false;}
////DATA////
		private static void writePages(ItemStack stack,Level level){
			// Version 3 plus an existing pages entry means the book is current. Changing the page
			// layout needs a new number both here and where it is written below, or existing books
			// keep their old pages.
			CompoundTag tag=stack.m_41784_();if(tag.m_128451_("CyreMexGuideVersion")==3&&tag.m_128425_("pages",9))return;
			List<GuideRecipe> recipes=new ArrayList<>();
			for(Recipe<?> recipe:level.m_7465_().m_44051_()){
				// Only recipes with tnt_ultra ids count; recipes from other namespaces that
				// produce this mod's items are left out.
				if(!recipe.m_6423_().m_135827_().equals("tnt_ultra"))continue;
				ItemStack output=recipe.m_8043_(level.m_9598_());if(output.m_41619_())continue;
				// Outputs with no registry key are skipped, as are the two shell items, which get
				// no page.
				ResourceLocation id=ForgeRegistries.ITEMS.getKey(output.m_41720_());if(id==null||id.m_135815_().equals("mortar_shell")||id.m_135815_().equals("napalm_shell"))continue;
				recipes.add(new GuideRecipe(category(id.m_135815_()),output,recipe));
			}
			// Sorts by category number, then by display name ignoring case, so each category forms
			// one block.
			recipes.sort(Comparator.comparingInt((GuideRecipe recipe) -> recipe.category).thenComparing(recipe -> recipe.output.m_41786_().getString(),String.CASE_INSENSITIVE_ORDER));
			ListTag pages=new ListTag();
			addPage(pages,"EXPLOSIVE GADGETS\n\nRECIPE GUIDE\n\nPictures show the real 3 x 3 crafting grid.\n\nSections\n1. TNTs\n2. Throwables\n3. Gadgets\n4. Launchers");
			// section starts at -1, so the first recipe always emits a header. Because the list is
			// sorted, each category gets exactly one header page, placed before its recipes.
			int section=-1;for(GuideRecipe recipe:recipes){if(recipe.category!=section){section=recipe.category;addPage(pages,sectionName(section)+"\n\nRecipes are sorted alphabetically. Each ingredient picture is followed by its name.");}addPage(pages,recipePage(recipe));}
			// The version marker is written together with the pages; this is what lets the check
			// at the top skip later rebuilds.
			CompoundTag book=stack.m_41784_();book.m_128359_("title","Explosive Gadgets Recipes");book.m_128359_("author","Explosive Gadgets");book.m_128379_("resolved",true);book.m_128405_("generation",0);book.m_128405_("CyreMexGuideVersion",3);book.m_128365_("pages",pages);
		}

		/**
		 * Builds one page: section name, output name and count, then either a 3 x 3 grid with a
		 * legend for shaped recipes or a counted ingredient list for others. The whole text is
		 * styled with ICON_FONT so the private-use characters show as pictures.
		 */
		private static Component recipePage(GuideRecipe entry){
			StringBuilder text=new StringBuilder(sectionName(entry.category)).append('\n').append(entry.output.m_41786_().getString()).append(" x").append(entry.output.m_41613_()).append("\n\n");
			NonNullList<Ingredient> ingredients=entry.recipe.m_7527_();
			if(entry.recipe instanceof ShapedRecipe shaped){
				int width=shaped.getRecipeWidth(),height=shaped.getRecipeHeight();Map<String,Character> legend=new LinkedHashMap<>();
				for(int row=0;row<3;row++){
					for(int column=0;column<3;column++){
						// Shaped ingredients are stored row by row over the recipe's own width, so
						// in a 2 x 2 recipe the cell at row 1, column 0 reads index 1*2+0=2. Cells
						// beyond the width or height use Ingredient.f_43901_, and any cell without
						// a glyph prints □.
						Ingredient ingredient=column<width&&row<height?ingredients.get(row*width+column):Ingredient.f_43901_;char icon=ingredientIcon(ingredient);text.append(icon==0?'□':icon).append(' ');
					}
					text.append('\n');
				}
				// The legend keeps each ingredient name once, in first-seen order. Ingredients
				// with no items give an empty name and are left out.
				for(Ingredient ingredient:ingredients){String name=ingredientName(ingredient);char icon=ingredientIcon(ingredient);if(!name.isEmpty())legend.putIfAbsent(name,icon);}
				// Legend names longer than 19 characters are cut, and entries without a glyph get
				// •.
				text.append('\n');for(Map.Entry<String,Character> line:legend.entrySet())text.append(line.getValue()==0?'•':line.getValue()).append(' ').append(shorten(line.getKey(),19)).append('\n');
			}else{
				// Recipes that are not shaped are labelled by whether they are cooking recipes.
				text.append(entry.recipe instanceof AbstractCookingRecipe?"Furnace / processing\n\n":"Shapeless\n\n");
				Map<String,Integer> counts=new LinkedHashMap<>();Map<String,Character> icons=new HashMap<>();
				// Counts how often each name appears; for example, two gunpowder and one paper
				// print 2 x Gunpowder and 1 x Paper. A glyph is stored only when one exists.
				for(Ingredient ingredient:ingredients){String name=ingredientName(ingredient);if(!name.isEmpty()){counts.merge(name,1,Integer::sum);char icon=ingredientIcon(ingredient);if(icon!=0)icons.put(name,icon);}}
				// When no ingredient has a name, a single fallback line replaces the list.
				if(counts.isEmpty())text.append("Smelting / processing recipe\n");else for(var line:counts.entrySet())text.append(icons.getOrDefault(line.getKey(),'•')).append(' ').append(line.getValue()).append(" x ").append(shorten(line.getKey(),18)).append('\n');
			}
			return Component.m_237113_(text.toString()).m_130938_(style -> style.m_131150_(ICON_FONT));
		}

		/**
		 * Uses the display name of the first matching stack. An ingredient with no stacks yields
		 * an empty string, which callers treat as absent.
		 */
		private static String ingredientName(Ingredient ingredient){ItemStack[] items=ingredient.m_43908_();return items.length==0?"":items[0].m_41786_().getString();}

		// Returns 0 when the ingredient has no glyph in the icon font.
		private static char ingredientIcon(Ingredient ingredient){ItemStack[] items=ingredient.m_43908_();if(items.length==0)return 0;ResourceLocation id=ForgeRegistries.ITEMS.getKey(items[0].m_41720_());return id==null?0:ICONS.getOrDefault(id.toString(),(char)0);}

		/**
		 * max must be at least 3. With max 19, a 25-character name keeps 16 characters plus ...,
		 * 19 in all.
		 */
		private static String shorten(String text,int max){return text.length()<=max?text:text.substring(0,max-3)+"...";}

		private static void addPage(ListTag pages,String text){addPage(pages,Component.m_237113_(text));}

		/**
		 * Each page is stored as the component's JSON text in a string tag.
		 */
		private static void addPage(ListTag pages,Component text){pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(text)));}

		/**
		 * Checks run in order: launchers, then throwables, then ids starting with tnt_ or equal to
		 * mine as TNTs, and everything else as gadgets. tnt_cannon matches the launcher test
		 * before the tnt_ prefix test can claim it; chicken_dynamite gives 1, tnt_water gives 0
		 * and detonator_x gives 2.
		 */
		private static int category(String id){if(id.equals("tnt_cannon")||id.equals("mortar_launcher"))return 3;if(id.contains("dynamite")||id.equals("bouncing_betty")||id.equals("molotov")||id.equals("napalm")||id.equals("airstrike_flare"))return 1;if(id.startsWith("tnt_")||id.equals("mine"))return 0;return 2;}

		/**
		 * Any number other than 0 to 2 is named Launchers.
		 */
		private static String sectionName(int category){return category==0?"TNTs":category==1?"Throwables":category==2?"Gadgets":"Launchers";}
	}

////RECIPE MODEL////

	static final class GuideRecipe{
		/**
		 * Holds the category, output stack and source recipe together so the list can be sorted
		 * and each page built from one entry.
		 */
		final int category;final ItemStack output;final Recipe<?> recipe;

		GuideRecipe(int category,ItemStack output,Recipe<?> recipe){this.category=category;this.output=output;this.recipe=recipe;}
	}
}
