// Stand-in for Minecraft's BlockBehaviour with its Properties: how hard a block is, whether it is
// air, solid, replaceable or passable.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties props;

    protected BlockBehaviour(Properties properties) { this.props = properties; }

    public Properties properties() { return props; }

    public static class Properties {
        public float hardness;
        public float resistance;
        public boolean air;
        public boolean replaceable;
        public boolean hasCollision = true;
        public boolean solid = true;
        public MapColor color = MapColor.f_283927_;
        /**
         * Minecraft's properties default to the stone sound, while these default to the one named
         * metal.
         */
        public SoundType sound = SoundType.f_56743_;

        public static Properties m_284310_() { return new Properties(); }

        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.props, copy = new Properties();
            copy.hardness = from.hardness;
            copy.resistance = from.resistance;
            copy.air = from.air;
            copy.replaceable = from.replaceable;
            copy.hasCollision = from.hasCollision;
            copy.solid = from.solid;
            copy.color = from.color;
            copy.sound = from.sound;
            return copy;
        }

        public Properties m_284180_(MapColor color) { this.color = color; return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60913_(float hardness, float resistance) { this.hardness = hardness; this.resistance = resistance; return this; }
        public Properties m_60918_(SoundType sound) { this.sound = sound; return this; }
        public Properties m_60910_() { hasCollision = false; solid = false; return this; }

        /** Stand-in marks for the vanilla blocks: air, things placing replaces, blocks that are not full. */
        public Properties air() { air = true; replaceable = true; return m_60910_(); }
        /**
         * Unlike Minecraft, marking air or replaceable here also removes collision and solidity.
         */
        public Properties replaceable() { replaceable = true; return m_60910_(); }
        public Properties notSolid() { solid = false; return this; }
    }
}
