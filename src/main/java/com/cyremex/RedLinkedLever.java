/*
 * Links a lever block to remembered TNT blocks and ignites them. Right-clicking TNT with the item
 * while m_6144_ holds toggles that TNT's packed position in the stack's tag, which is scoped to
 * one dimension. Placing the item copies the current dimension's set into per-level saved data,
 * keyed by the lever's packed position, and then clears the stack's bindings. When the lever is
 * switched on on the server, each stored target that is still TNT is passed to onCaughtFire and
 * the lever's entry is dropped. LinkData is the only state the item, the block and the event
 * handler share.
 */
package com.cyremex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class RedLinkedLever {
	public static Block BLOCK;
	public static Item ITEM;
	private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tnt_ultra");
	static {
		BLOCKS.register("red_linked_lever", () -> BLOCK = new LinkedLeverBlock(BlockBehaviour.Properties.m_284310_().m_60978_(.5f).m_60910_()));
		ITEMS.register("red_linked_lever", () -> ITEM = new LinkedLeverItem(BLOCK, new Item.Properties()));
	}

	/**
	 * Both registers only take effect once this is called with the event bus.
	 */
	static void bootstrap(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
	}

	static final class LinkedLeverBlock extends LeverBlock {
		LinkedLeverBlock(Properties properties) {
			super(properties);
		}

		@Override
		public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			// The parent handling runs first so the toggled state is in the world when it is read
			// back; reading `state` instead would give the value from before the toggle.
			InteractionResult result = super.m_6227_(state, level, pos, player, hand, hit);
			// Fire the linked TNT only when the lever has just been switched on
			if (!level.f_46443_ && level.m_8055_(pos).m_61143_(LeverBlock.f_54622_)) trigger((ServerLevel) level, pos, player);
			return result;
		}

		@Override
		public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
			// This compares blocks, not states, so flipping the lever between on and off keeps its
			// links. The entry is dropped only when a different block takes the position.
			if (state.m_60734_() != newState.m_60734_() && level instanceof ServerLevel serverLevel) LinkData.get(serverLevel).remove(pos.m_121878_());
			super.m_6810_(state, level, pos, newState, movedByPiston);
		}

		private static void trigger(ServerLevel level, BlockPos pos, LivingEntity actor) {
			// LinkData.targets returns a copy, so calling remove at the end cannot disturb the
			// loop. Targets that are no longer TNT are skipped but are still forgotten with the
			// rest.
			LinkData data = LinkData.get(level);
			for (long target : data.targets(pos.m_121878_())) {
				BlockPos targetPos = BlockPos.m_122022_(target);
				// Make sure the target chunk is loaded before looking at the block
				level.m_46745_(targetPos);
				BlockState targetState = level.m_8055_(targetPos);
				if (targetState.m_60734_() instanceof TntBlock tnt) {
					tnt.onCaughtFire(targetState, level, targetPos, null, actor);
					level.m_7471_(targetPos, false);
				}
			}
			// Links are single-use
			data.remove(pos.m_121878_());
		}
	}

	static final class LinkedLeverItem extends BlockItem {
		/**
		 * ROOT names a compound that holds DIM, the dimension id as a string, and TARGETS, a long
		 * array of packed positions.
		 */
		static final String ROOT = "CyreMexRedLeverBindings";
		static final String DIM = "Dimension";
		static final String TARGETS = "Targets";

		LinkedLeverItem(Block block, Properties properties) {
			super(block, properties);
		}

		@Override
		public InteractionResult m_40576_(BlockPlaceContext context) {
			ItemStack stack = context.m_43722_();
			// The targets are read before super runs, because placement may use up the stack. If
			// the bindings belong to another dimension, the set is empty: nothing is linked and
			// the tag is kept.
			Set<Long> targets = targets(stack, context.m_43725_().m_46472_());
			BlockPos pos = context.m_8083_().m_7949_();
			InteractionResult result = super.m_40576_(context);
			// A link is stored only on the server, only after a successful placement and only with
			// at least one target. Clearing the tag afterwards leaves any remaining items in the
			// stack unbound.
			if (result.m_19077_() && context.m_43725_() instanceof ServerLevel level && !targets.isEmpty()) {
				LinkData.get(level).set(pos.m_121878_(), targets);
				clear(stack);
			}
			return result;
		}

		@Override
		public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
			tooltip.add(Component.m_237115_("block.tnt_ultra.red_linked_lever.tooltip").m_130940_(ChatFormatting.GRAY));
			// This counts the raw array whatever its dimension, so it can include bindings that
			// targets() would ignore in the current level.
			if (count(stack) > 0) tooltip.add(Component.m_237113_(count(stack) + " linked TNT").m_130940_(ChatFormatting.RED));
		}

		/**
		 * Returns true if the position was newly added and false if it was already present and has
		 * now been removed. For example, with {A} stored, toggling B gives {A,B} and true, and
		 * toggling A then gives {B} and false.
		 */
		static boolean toggle(ItemStack stack, ResourceKey<Level> dimension, BlockPos pos) {
			CompoundTag root = stack.m_41698_(ROOT);
			String dimensionName = dimension.m_135782_().toString();
			// Bindings from another dimension are discarded
			if (!dimensionName.equals(root.m_128461_(DIM))) {
				root.m_128359_(DIM, dimensionName);
				root.m_128388_(TARGETS, new long[0]);
			}
			Set<Long> targets = new HashSet<>();
			for (long value : root.m_128467_(TARGETS)) targets.add(value);
			boolean added = targets.add(pos.m_121878_());
			if (!added) targets.remove(pos.m_121878_());
			// The array is rebuilt from a HashSet, so its order is not the click order.
			root.m_128388_(TARGETS, targets.stream().mapToLong(Long::longValue).toArray());
			return added;
		}

		static int count(ItemStack stack) {
			CompoundTag root = stack.m_41737_(ROOT);
			return root == null ? 0 : root.m_128467_(TARGETS).length;
		}

		static Set<Long> targets(ItemStack stack, ResourceKey<Level> dimension) {
			CompoundTag root = stack.m_41737_(ROOT);
			// Returns an empty set, without copying anything, when the stack has no bindings or
			// they belong to another dimension.
			if (root == null || !dimension.m_135782_().toString().equals(root.m_128461_(DIM))) return Set.of();
			Set<Long> targets = new HashSet<>();
			for (long value : root.m_128467_(TARGETS)) targets.add(value);
			return targets;
		}

		/**
		 * Only ROOT is removed. If nothing else is left in the tag, the stack's tag is set to null
		 * so that no empty compound remains.
		 */
		static void clear(ItemStack stack) {
			CompoundTag tag = stack.m_41783_();
			if (tag == null) return;
			tag.m_128473_(ROOT);
			if (tag.m_128456_()) stack.m_41751_(null);
		}
	}

	static final class LinkData extends SavedData {
		/**
		 * Maps a lever's packed position to its TNT positions. Since each ServerLevel gets its own
		 * instance, keys and values always refer to that one level.
		 */
		final Map<Long, Set<Long>> links = new HashMap<>();

		static LinkData get(ServerLevel level) {
			// Returns the level's single instance, built by load from the stored
			// "tnt_ultra_red_lever_links" data or newly made empty by the constructor.
			return level.m_8895_().m_164861_(LinkData::load, LinkData::new, "tnt_ultra_red_lever_links");
		}

		static LinkData load(CompoundTag tag) {
			LinkData data = new LinkData();
			// The type argument 10 (compound in NBT) limits reading to compound entries, each
			// holding the Pos and Targets keys that m_7176_ writes.
			ListTag levers = tag.m_128437_("Levers", 10);
			for (int i = 0; i < levers.size(); i++) {
				CompoundTag value = levers.m_128728_(i);
				Set<Long> targets = new HashSet<>();
				for (long target : value.m_128467_("Targets")) targets.add(target);
				data.links.put(value.m_128454_("Pos"), targets);
			}
			return data;
		}

		void set(long lever, Set<Long> targets) {
			// The set is copied so that later changes by the caller cannot alter the stored links.
			// m_77762_ is called on every set, but remove calls it only when an entry actually
			// existed.
			links.put(lever, new HashSet<>(targets));
			m_77762_();
		}

		Set<Long> targets(long lever) {
			// Returns a fresh set, empty for unknown levers, so callers can change the map while
			// they iterate over it.
			return new HashSet<>(links.getOrDefault(lever, Set.of()));
		}

		void remove(long lever) {
			if (links.remove(lever) != null) m_77762_();
		}

		@Override
		public CompoundTag m_7176_(CompoundTag tag) {
			ListTag levers = new ListTag();
			links.forEach((pos, targets) -> {
				CompoundTag value = new CompoundTag();
				value.m_128356_("Pos", pos);
				value.m_128365_("Targets", new LongArrayTag(targets.stream().mapToLong(Long::longValue).toArray()));
				levers.add(value);
			});
			tag.m_128365_("Levers", levers);
			return tag;
		}
	}

	@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static final class Registration {
	}

	@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static final class Events {
		@SubscribeEvent
		public static void bind(PlayerInteractEvent.RightClickBlock event) {
			// Returns without touching the event unless the entity passes m_6144_, holds ITEM and
			// is aiming at a TntBlock.
			if (!event.getEntity().m_6144_() || event.getItemStack().m_41720_() != ITEM) return;
			if (!(event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof TntBlock)) return;
			// On the client, the event is cancelled with SUCCESS so that the click does nothing
			// else there; only the server changes the tag.
			if (!(event.getLevel() instanceof ServerLevel level)) {
				event.setCancellationResult(InteractionResult.SUCCESS);
				event.setCanceled(true);
				return;
			}
			boolean added = LinkedLeverItem.toggle(event.getItemStack(), level.m_46472_(), event.getPos());
			// The message shows the new total, which is read after the toggle.
			event.getEntity().m_5661_(Component.m_237113_((added ? "Bound " : "Unbound ") + "TNT (" + LinkedLeverItem.count(event.getItemStack()) + ")"), true);
			event.getEntity().m_150109_().m_6596_();
			if (event.getEntity() instanceof ServerPlayer player) player.f_36096_.m_38946_();
			event.setCancellationResult(InteractionResult.SUCCESS);
			// Cancelling with SUCCESS here keeps the held lever from being placed against the TNT.
			event.setCanceled(true);
		}
	}
}
