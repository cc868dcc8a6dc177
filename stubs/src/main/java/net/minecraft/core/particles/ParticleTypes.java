// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod sends, registered by id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = simple("flame");
    public static final SimpleParticleType f_123746_ = simple("composter");
    public static final SimpleParticleType f_123747_ = simple("explosion_emitter");
    public static final SimpleParticleType f_123748_ = simple("end_rod");
    public static final SimpleParticleType f_123755_ = simple("large_smoke");
    public static final SimpleParticleType f_123760_ = simple("portal");
    public static final SimpleParticleType f_123762_ = simple("cloud");
    public static final SimpleParticleType f_123765_ = simple("reverse_portal");
    public static final SimpleParticleType f_123769_ = simple("bubble");
    public static final SimpleParticleType f_123777_ = simple("firework");
    public static final SimpleParticleType f_123789_ = simple("sonic_boom");
    public static final SimpleParticleType f_123790_ = simple("white_ash");
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>());
    public static final SimpleParticleType f_123795_ = simple("sweep_attack");
    public static final SimpleParticleType f_123804_ = simple("splash");
    public static final SimpleParticleType f_123813_ = simple("totem_of_undying");
    public static final SimpleParticleType f_175821_ = simple("snowflake");
    public static final SimpleParticleType f_175834_ = simple("electric_spark");

    static {
        for (String id : new String[] {"squid_ink", "poof", "campfire_cosy_smoke"}) simple(id);
    }

    private ParticleTypes() { }

    private static SimpleParticleType simple(String id) { return register(id, new SimpleParticleType()); }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
