// Stand-in for Minecraft's ChunkGenerator: the flat generator of the stand-in world.
package net.minecraft.world.level.chunk;

public class ChunkGenerator { }
