/*
 * Defines a TNT-style block and its item under the tnt_ultra namespace, and adds the item to the
 * mod's own creative tabs. Every trigger for the block routes through one prime method: catching
 * fire, an igniter item, an explosion, and the level check run on placement and on neighbour
 * changes. prime spawns a primed entity built by VisualPrimedTnt, tags it, and plays a sound.
 * bootstrap must be called with the mod bus for BLOCK and ITEM to be filled.
 */
package com.cyremex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Web TNT: a TNT block whose primed entity is tagged as web TNT.
 */
public final class WebTnt {
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "tnt_ultra");

    public static Block BLOCK;
    public static Item ITEM;

    static {
        BLOCKS.register("tnt_web", () -> BLOCK = new WebBlock(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283927_)
                .m_60978_(0.0F)));
        // This supplier reads BLOCK when it runs, so it relies on Forge registering blocks before
        // items.
        ITEMS.register("tnt_web", () -> ITEM = new BlockItem(BLOCK, new Item.Properties()));
    }

    static void bootstrap(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }

    @Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void creative(BuildCreativeModeTabContentsEvent event) {
            // ITEM is null before registration, so the check avoids adding a null entry. The tab
            // key's location is compared as text, so only keys that print as tnt_ultra:something
            // receive the item.
            if (ITEM != null && event.getTabKey().m_135782_().toString().startsWith("tnt_ultra:")) {
                event.accept(() -> ITEM);
            }
        }
    }

    static final class WebBlock extends TntBlock {
        WebBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        /**
         * Centres the entity on the block's x and z and leaves y at the block's base: a block at
         * (3, 64, -2) yields (3.5, 64, -1.5). Nothing happens when level.f_46443_ is set. The
         * block is never removed here, so callers that need it gone remove it afterwards.
         */
        private void prime(Level level, BlockPos pos, LivingEntity owner) {
            if (level.f_46443_) return;
            PrimedTnt tnt = VisualPrimedTnt.create(level,
                    pos.m_123341_() + 0.5,
                    pos.m_123342_(),
                    pos.m_123343_() + 0.5,
                    owner,
                    level.m_8055_(pos));
            // The persistent-data flag lets this entity be told apart from ordinary primed TNT.
            tnt.getPersistentData().m_128379_("CyreMexWebTnt", true);
            level.m_7967_(tnt);
            // A null player means no one is left out of hearing the sound.
            level.m_6263_(null, tnt.m_20185_(), tnt.m_20186_(), tnt.m_20189_(), SoundEvents.f_12512_,
                    SoundSource.BLOCKS, 1.0F, 1.0F);
        }

        @Override
        public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction direction, LivingEntity owner) {
            prime(level, pos, owner);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
            // Reacts only when the old state is a different block, so state changes of an existing
            // web TNT skip this. Removing the block right after priming stops a later update from
            // priming it again.
            if (!oldState.m_60713_(this) && level.m_276867_(pos)) {
                prime(level, pos, null);
                level.m_7471_(pos, false);
            }
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
            // Unlike placement, every neighbour change re-runs the check.
            if (level.m_276867_(pos)) {
                prime(level, pos, null);
                level.m_7471_(pos, false);
            }
        }

        @Override
        public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
            // The explosion's m_252906_ result becomes the owner of the new entity.
            prime(level, pos, explosion.m_252906_());
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof FlintAndSteelItem || stack.m_41720_() instanceof FireChargeItem) {
                prime(level, pos, player);
                level.m_7471_(pos, false);
                // Creative players keep the igniter; flint and steel wears down, a fire charge is
                // used up.
                CyreMexMod.spendIgniter(stack, player, hand);
                return InteractionResult.m_19078_(level.f_46443_);
            }
            // Any held item other than flint and steel or a fire charge falls through to the
            // inherited handling.
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
    }
}
