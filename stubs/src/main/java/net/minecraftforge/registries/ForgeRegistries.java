// Stand-in for Forge's ForgeRegistries: the game registries the mod reads and fills.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Only these eight registries exist here, while Forge's ForgeRegistries also holds others such as
 * FLUIDS and ENCHANTMENTS; a key outside them gives null from get.
 */
public final class ForgeRegistries {
    /** Every registry in the order the loader fills them: blocks, then items, then the rest. */
    public static final Map<ResourceKey<?>, IForgeRegistry<?>> ALL = new LinkedHashMap<>();
    public static final IForgeRegistry<Block> BLOCKS = create(Registries.f_256747_);
    public static final IForgeRegistry<Item> ITEMS = create(Registries.f_256913_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = create(Registries.key("mob_effect"));
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = create(Registries.key("sound_event"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create(Registries.key("entity_type"));
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = create(Registries.key("block_entity_type"));
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = create(Registries.key("particle_type"));
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = create(Registries.f_279569_);

    private ForgeRegistries() { }

    private static <T> IForgeRegistry<T> create(ResourceKey<? extends Registry<T>> key) {
        @SuppressWarnings("unchecked")
        IForgeRegistry<T> registry = new IForgeRegistry.Simple<>((ResourceKey<Registry<T>>) key);
        ALL.put(key, registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> get(ResourceKey<? extends Registry<T>> key) { return (IForgeRegistry<T>) ALL.get(key); }
}
