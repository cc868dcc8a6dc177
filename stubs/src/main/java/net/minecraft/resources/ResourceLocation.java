// Stand-in for Minecraft's ResourceLocation: a namespaced id such as "minecraft:stone".
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    /**
     * Any characters are accepted in this stub, unlike Minecraft, which rejects invalid namespace
     * or path characters.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        int colon = id.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        this.path = colon < 0 ? id : id.substring(colon + 1);
    }

    public String m_135815_() { return path; }
    public String m_135827_() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * The whole "namespace:path" text is compared here; Minecraft compares paths first, then
     * namespaces.
     */
    @Override public int compareTo(ResourceLocation other) { return toString().compareTo(other.toString()); }
}
