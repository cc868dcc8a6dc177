// Stand-in for Forge's mod loader (FML): finds the @Mod classes and the event bus subscribers in
// every root that holds a META-INF/mods.toml, constructs the mods, registers the subscribers (the
// client ones too: client and server run in one process), fills the registries (blocks, items,
// then the rest), and fires attribute creation, common setup, the client setup events and the
// creative tab contents events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import arrowgadgets.PlayerDecoy;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final List<String> MODS = new ArrayList<>();
    private static final List<String> SUBSCRIBERS = new ArrayList<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() { }

    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        for (Class<?> vanilla : List.of(Blocks.class, Items.class, EntityType.class, MobEffects.class, ParticleTypes.class)) {
            load(vanilla.getName().replace('.', '/'), true);
        }
        PlayerDecoy.register();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<Class<?>> mods = new ArrayList<>();
        Map<Class<?>, Boolean> subscribers = new LinkedHashMap<>();
        for (ClassNode node : scan()) {
            for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                if (annotation.desc.equals(MOD)) mods.add(load(node.name));
                // The subscriber's side and mod id are not read here, so client-only subscribers
                // get registered too; Forge's loader registers a subscriber only on the sides it
                // names.
                if (annotation.desc.equals(SUBSCRIBER)) subscribers.put(load(node.name), isModBus(annotation));
            }
        }
        for (Class<?> mod : mods) {
            if (mod.getEnclosingClass() != null) continue;
            try {
                mod.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException failure) {
                // Forge collects construction failures from all mods and reports them together;
                // here the first failure stops loading.
                throw new IllegalStateException("could not construct " + mod.getName(), failure.getCause() != null ? failure.getCause() : failure);
            }
            MODS.add(mod.getAnnotation(Mod.class).value());
        }
        subscribers.forEach((type, modBusSide) -> {
            (modBusSide ? modBus : MinecraftForge.EVENT_BUS).register(type);
            SUBSCRIBERS.add(type.getName());
        });
        for (IForgeRegistry<?> registry : ForgeRegistries.ALL.values()) modBus.post(new RegisterEvent(registry));
        modBus.post(new EntityAttributeCreationEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        // Forge dispatches common setup to mods in parallel; here the listeners run in turn on the
        // calling thread, and queued work runs right after.
        modBus.post(setup);
        setup.runWork();
        Minecraft.setup(modBus);
        for (ResourceKey<CreativeModeTab> key : keys(ForgeRegistries.CREATIVE_MODE_TABS)) {
            CreativeModeTab tab = ForgeRegistries.CREATIVE_MODE_TABS.getValue(key.m_135782_());
            MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries = new MutableHashedLinkedMap<>();
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key, entries);
            // Contents are built once here, with the generator's output and the listeners' edits
            // sharing one map; Minecraft rebuilds tab contents whenever the display parameters
            // change.
            tab.generator().accept(new CreativeModeTab.ItemDisplayParameters(false), event);
            modBus.post(event);
            List<ItemStack> stacks = new ArrayList<>();
            // Only the stacks are kept and each entry's visibility is dropped, whereas Minecraft
            // uses it to split the tab's own list from the search tab's.
            entries.forEach(entry -> stacks.add(entry.getKey()));
            TABS.put(key, stacks);
        }
    }

    private static List<ResourceKey<CreativeModeTab>> keys(IForgeRegistry<CreativeModeTab> registry) {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>();
        registry.getKeys().forEach(id -> keys.add(ResourceKey.m_135785_(Registries.f_279569_, id)));
        return keys;
    }

    /**
     * What loading a saved world does with ids it names that are no longer registered: Forge's
     * missing-mappings event, whose mappings the mods may remap.
     */
    public static MissingMappingsEvent remapMissing(ResourceKey<? extends Registry<?>> registry, List<ResourceLocation> missing) {
        MissingMappingsEvent event = new MissingMappingsEvent(registry, missing);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    public static List<String> mods() { return MODS; }
    public static List<String> subscribers() { return SUBSCRIBERS; }
    public static Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs() { return TABS; }

    private static boolean isModBus(AnnotationNode annotation) {
        if (annotation.values == null) return false;
        for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals("bus") && annotation.values.get(i + 1) instanceof String[] value) return value[1].equals("MOD");
        }
        return false;
    }

    private static Class<?> load(String internalName) { return load(internalName, false); }

    private static Class<?> load(String internalName, boolean initialize) {
        try {
            return Class.forName(internalName.replace('/', '.'), initialize, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** The classes of every mod root, read without loading them. */
    private static List<ClassNode> scan() {
        List<ClassNode> nodes = new ArrayList<>();
        try {
            for (URL toml : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml"))) {
                if (toml.getProtocol().equals("jar")) {
                    var jar = ((JarURLConnection) toml.openConnection()).getJarFile();
                    for (var entry : Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class")) try (InputStream in = jar.getInputStream(entry)) { nodes.add(read(in)); }
                    }
                } else {
                    Path root = Paths.get(toml.toURI()).getParent().getParent();
                    try (Stream<Path> walk = Files.walk(root)) {
                        for (Path file : walk.filter(p -> p.toString().endsWith(".class")).toList()) {
                            try (InputStream in = Files.newInputStream(file)) { nodes.add(read(in)); }
                        }
                    }
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        } catch (java.net.URISyntaxException failure) {
            throw new IllegalStateException(failure);
        }
        return nodes;
    }

    private static ClassNode read(InputStream in) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return node;
    }
}
