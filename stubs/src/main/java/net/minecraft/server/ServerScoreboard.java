// Stand-in for Minecraft's ServerScoreboard: teams and who is in them.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.scores.PlayerTeam;

public class ServerScoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> members = new HashMap<>();

    @Nullable public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }
    @Nullable public PlayerTeam getPlayersTeam(String member) { return members.get(member); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public boolean addPlayerToTeam(String member, PlayerTeam team) {
        // Only the member map changes in this stub; Minecraft also updates the team's player list
        // and tells clients.
        members.put(member, team);
        return true;
    }

    public boolean removePlayerFromTeam(String member) { return members.remove(member) != null; }
}
