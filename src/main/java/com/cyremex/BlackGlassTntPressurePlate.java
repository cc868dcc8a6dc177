/*
 * Links a pressure plate to TNT blocks so that stepping on the plate ignites each linked TNT once,
 * even in another chunk. A player sneaks and right-clicks TNT while holding the plate item, and
 * the Events handler toggles that position in a list kept on the item stack with the dimension it
 * was bound in. When the plate is placed in that same dimension, LinkedItem moves the list into
 * LinkData, a per-level saved map from plate position to TNT positions, and wipes it from the
 * stack. Triggering and breaking the plate then consume those entries.
 */
package com.cyremex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class BlackGlassTntPressurePlate extends PressurePlateBlock {
	BlackGlassTntPressurePlate(Properties properties) {
		super(Sensitivity.EVERYTHING, properties, BlockSetType.f_271479_);
	}

	/**
	 * Runs on the server after the normal plate handling, and only while the block at pos is still
	 * this plate. Once trigger has consumed the links, later contacts find an empty set and do
	 * nothing.
	 */
	@Override
	public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
		super.m_7892_(state, level, pos, entity);
		if (level instanceof ServerLevel serverLevel && level.m_8055_(pos).m_60713_(this))
			trigger(serverLevel, pos);
	}

	/**
	 * Links are dropped only when the block type changes, so power state updates of the same
	 * plate, which also pass through here, keep them.
	 */
	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
		if (state.m_60734_() != replacement.m_60734_() && level instanceof ServerLevel serverLevel)
			LinkData.get(serverLevel).removePlate(pos.m_121878_());
		super.m_6810_(state, level, pos, replacement, moving);
	}

	/**
	 * Ignites every linked TNT, then forgets every processed link, including positions that no
	 * longer hold TNT, so each link fires at most once. Example: links {A, B} where B was mined; A
	 * is lit and removed, B is skipped, both are cleared, and the now empty plate entry is
	 * dropped.
	 */
	private static void trigger(ServerLevel level, BlockPos platePos) {
		LinkData data = LinkData.get(level);
		Set<Long> targets = data.targets(platePos.m_121878_());
		if (targets.isEmpty()) return;
		Set<Long> fired = new HashSet<>();
		// The set is a copy from targets(), so this loop is unaffected by removeTargets changing
		// the stored map.
		for (long packed : targets) {
			BlockPos target = BlockPos.m_122022_(packed);
			// The chunk is loaded first so a distant target reports its real block instead of
			// being skipped.
			level.m_46745_(target);
			BlockState state = level.m_8055_(target);
			if (state.m_60734_() instanceof TntBlock tnt) {
				tnt.onCaughtFire(state, level, target, null, null);
				level.m_7471_(target, false);
			}
			fired.add(packed);
		}
		data.removeTargets(platePos.m_121878_(), fired);
	}

	/**
	 * Item form of the plate; it carries pending links in its stack tag under ROOT as a dimension
	 * id plus a long array of packed positions.
	 */
	public static final class LinkedItem extends BlockItem {
		private static final String ROOT = "CyreMexBlackPlateBindings", DIMENSION = "Dimension", TARGETS = "Targets";

		LinkedItem(Block block, Properties properties) {
			super(block, properties);
		}

		/**
		 * Bindings are read before super places the block because placement can shrink the held
		 * stack. They move into LinkData only if placement succeeded on the server, the placed
		 * block is this plate and the stored dimension matches the level; otherwise, as when
		 * placed in another dimension, the item keeps them.
		 */
		@Override
		public InteractionResult m_40576_(BlockPlaceContext context) {
			ItemStack held = context.m_43722_();
			Set<Long> targets = targets(held, context.m_43725_().m_46472_());
			BlockPos placed = context.m_8083_().m_7949_();
			InteractionResult result = super.m_40576_(context);
			if (result.m_19077_() && context.m_43725_() instanceof ServerLevel serverLevel
					&& serverLevel.m_8055_(placed).m_60713_(m_40614_()) && !targets.isEmpty()) {
				LinkData.get(serverLevel).setTargets(placed.m_121878_(), targets);
				clear(held);
			}
			return result;
		}

		/**
		 * The count shown covers stored bindings of any dimension, unlike targets().
		 */
		@Override
		public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
			lines.add(Component.m_237115_("block.tnt_ultra.black_glass_tnt_pressure_plate.tooltip").m_130940_(ChatFormatting.GRAY));
			int count = count(stack);
			if (count > 0) lines.add(Component.m_237110_("block.tnt_ultra.black_glass_tnt_pressure_plate.links", count).m_130940_(ChatFormatting.AQUA));
		}

		/**
		 * Binding in a dimension other than the stored one first discards the old list. The
		 * position is then added if absent or removed if present, and the result says which: with
		 * stored {A}, toggling A leaves {} and returns false.
		 */
		private static boolean toggle(ItemStack stack, ResourceKey<Level> dimension, BlockPos target) {
			CompoundTag root = stack.m_41698_(ROOT);
			String name = dimension.m_135782_().toString();
			if (!name.equals(root.m_128461_(DIMENSION))) {
				root.m_128359_(DIMENSION, name);
				root.m_128388_(TARGETS, new long[0]);
			}
			Set<Long> targets = new HashSet<>();
			for (long value : root.m_128467_(TARGETS)) targets.add(value);
			boolean added = targets.add(target.m_121878_());
			if (!added) targets.remove(target.m_121878_());
			root.m_128388_(TARGETS, targets.stream().mapToLong(Long::longValue).toArray());
			return added;
		}

		private static int count(ItemStack stack) {
			CompoundTag root = stack.m_41737_(ROOT);
			return root == null ? 0 : root.m_128467_(TARGETS).length;
		}

		/**
		 * Returns an empty set when nothing is bound or the bindings belong to another dimension;
		 * otherwise a new mutable set.
		 */
		private static Set<Long> targets(ItemStack stack, ResourceKey<Level> dimension) {
			CompoundTag root = stack.m_41737_(ROOT);
			if (root == null || !dimension.m_135782_().toString().equals(root.m_128461_(DIMENSION))) return Set.of();
			Set<Long> result = new HashSet<>();
			Arrays.stream(root.m_128467_(TARGETS)).forEach(result::add);
			return result;
		}

		/**
		 * Deletes the whole binding root and drops the stack tag when nothing else remains in it.
		 */
		private static void clear(ItemStack stack) {
			CompoundTag tag = stack.m_41783_();
			if (tag == null) return;
			tag.m_128473_(ROOT);
			if (tag.m_128456_()) stack.m_41751_(null);
		}
	}

	@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static final class Events {
		/**
		 * Cap on bindings per stack within its current dimension.
		 */
		private static final int MAX_LINKS = 256;

		private Events() {}

		/**
		 * Cancelled with SUCCESS on both client and server so the click neither places the plate
		 * nor uses the TNT; only the server changes the stack.
		 */
		@SubscribeEvent
		public static void rightClick(PlayerInteractEvent.RightClickBlock event) {
			if (!event.getEntity().m_6144_() || !(event.getItemStack().m_41720_() instanceof LinkedItem)) return;
			BlockState state = event.getLevel().m_8055_(event.getPos());
			if (!(state.m_60734_() instanceof TntBlock)) return;
			if (event.getLevel() instanceof ServerLevel serverLevel)
				bind(serverLevel, event.getEntity(), event.getItemStack(), event.getPos(), state);
			event.setCancellationResult(InteractionResult.SUCCESS);
			event.setCanceled(true);
		}

		/**
		 * At the cap a new position is refused, but one already bound still passes so it can be
		 * unbound: with 256 links, clicking a bound TNT drops the count to 255.
		 */
		private static void bind(ServerLevel level, Player player, ItemStack plate, BlockPos target, BlockState state) {
			Set<Long> existing = LinkedItem.targets(plate, level.m_46472_());
			if (existing.size() >= MAX_LINKS && !existing.contains(target.m_121878_())) {
				player.m_5661_(Component.m_237115_("message.tnt_ultra.black_plate_limit"), true);
				return;
			}
			boolean added = LinkedItem.toggle(plate, level.m_46472_(), target);
			// The stack is marked changed and the open menu broadcast so the client sees the new
			// bindings.
			player.m_150109_().m_6596_();
			if (player instanceof ServerPlayer serverPlayer)
				serverPlayer.f_36096_.m_38946_();
			player.m_5661_(Component.m_237110_(added ? "message.tnt_ultra.black_plate_bound"
					: "message.tnt_ultra.black_plate_unbound", state.m_60734_().m_49954_(), LinkedItem.count(plate)), true);
		}
	}

	/**
	 * Saved per ServerLevel, mapping a packed plate position to the packed positions of its TNT
	 * targets; entries with no targets are not kept.
	 */
	private static final class LinkData extends SavedData {
		private static final String NAME = "tnt_ultra_black_glass_plate_links";
		private final Map<Long, Set<Long>> links = new HashMap<>();

		static LinkData get(ServerLevel level) {
			return level.m_8895_().m_164861_(LinkData::load, LinkData::new, NAME);
		}

		static LinkData load(CompoundTag root) {
			LinkData data = new LinkData();
			// 10 is the compound tag type id
			ListTag plates = root.m_128437_("Plates", 10);
			for (int i = 0; i < plates.size(); i++) {
				CompoundTag plate = plates.m_128728_(i);
				Set<Long> targets = new HashSet<>();
				for (long target : plate.m_128467_("Targets")) targets.add(target);
				if (!targets.isEmpty()) data.links.put(plate.m_128454_("Pos"), targets);
			}
			return data;
		}

		/**
		 * Stores a copy so later changes to the caller's set do not reach the saved data.
		 */
		void setTargets(long plate, Set<Long> targets) {
			links.put(plate, new HashSet<>(targets));
			m_77762_();
		}

		/**
		 * Returns a copy, empty for an unknown plate, so callers can iterate while the map
		 * changes.
		 */
		Set<Long> targets(long plate) {
			return new HashSet<>(links.getOrDefault(plate, Set.of()));
		}

		void removePlate(long plate) {
			if (links.remove(plate) != null) m_77762_();
		}

		/**
		 * Marks the data dirty only if something was removed, and drops the plate entry once its
		 * last target is gone.
		 */
		void removeTargets(long plate, Set<Long> fired) {
			Set<Long> existing = links.get(plate);
			if (existing == null || !existing.removeAll(fired)) return;
			if (existing.isEmpty()) links.remove(plate);
			m_77762_();
		}

		/**
		 * Writes one compound per plate with its position under Pos and its targets as a long
		 * array.
		 */
		@Override
		public CompoundTag m_7176_(CompoundTag root) {
			ListTag plates = new ListTag();
			links.forEach((pos, targets) -> {
				CompoundTag plate = new CompoundTag();
				plate.m_128356_("Pos", pos);
				plate.m_128365_("Targets", new LongArrayTag(targets.stream().mapToLong(Long::longValue).toArray()));
				plates.add(plate);
			});
			root.m_128365_("Plates", plates);
			return root;
		}
	}
}
