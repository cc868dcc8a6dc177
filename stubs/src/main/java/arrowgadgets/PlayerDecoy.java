// Replacement for the player decoy of another mod ("arrowgadgets"), which cannot be had here: a
// plain mob registered under arrowgadgets:player_decoy that takes the profile of the player it
// copies through setOwnerProfile, as the mod's decoys call it by reflection, and saves it.
package arrowgadgets;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class PlayerDecoy extends PathfinderMob {
    public static final EntityType<PlayerDecoy> TYPE = EntityType.Builder.m_20704_(PlayerDecoy::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player_decoy");
    private GameProfile ownerProfile;

    public PlayerDecoy(EntityType<? extends PlayerDecoy> type, Level level) { super(type, level); }

    public static void register() { ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("arrowgadgets", "player_decoy"), TYPE); }

    public void setOwnerProfile(GameProfile profile) { ownerProfile = profile; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerProfile != null) {
            tag.m_128362_("OwnerId", ownerProfile.getId());
            tag.m_128359_("OwnerName", ownerProfile.getName());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("OwnerId")) ownerProfile = new GameProfile(tag.m_128342_("OwnerId"), tag.m_128461_("OwnerName"));
    }
}
