// Stand-in for Forge's PlayerEvent: an event about a player. Clone: a player entity made anew from
// the old one, as on a respawn (the stand-in host has no respawn, so nothing posts it).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;

public class PlayerEvent extends EntityEvent {
    public PlayerEvent(Player player) { super(player); }

    @Override public Player getEntity() { return (Player) super.getEntity(); }

    /**
     * It lacks Forge's isWasDeath flag.
     */
    public static class Clone extends PlayerEvent {
        private final Player original;

        public Clone(Player player, Player original) {
            super(player);
            this.original = original;
        }

        public Player getOriginal() { return original; }
    }
}
