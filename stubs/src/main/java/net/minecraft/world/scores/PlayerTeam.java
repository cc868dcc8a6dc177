// Stand-in for Minecraft's PlayerTeam: a named team with its name tag rule.
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
    private final String name;
    private Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(String name) { this.name = name; }

    public String getName() { return name; }
    public Visibility getNameTagVisibility() { return nameTagVisibility; }
    public void setNameTagVisibility(Visibility visibility) { nameTagVisibility = visibility; }
}
