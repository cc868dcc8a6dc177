// Stand-in for Minecraft's CompoundTag: named tags, with the typed getters and setters the mod
// calls (SRG names, and the Mojang names one file uses).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return 10; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    public Tag get(String key) { return tags.get(key); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /**
     * Type 99, which the game accepts as any numeric tag, never matches here.
     */
    public boolean m_128425_(String key, int type) { Tag tag = tags.get(key); return tag != null && tag.getId() == type; }
    public boolean m_128456_() { return tags.isEmpty(); }
    public void m_128473_(String key) { tags.remove(key); }
    public void remove(String key) { m_128473_(key); }

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
    public void m_128379_(String key, boolean value) { tags.put(key, new ValueTag((byte) 1, (byte) (value ? 1 : 0))); }
    public void m_128405_(String key, int value) { tags.put(key, new ValueTag((byte) 3, value)); }
    public void m_128356_(String key, long value) { tags.put(key, new ValueTag((byte) 4, value)); }
    public void m_128350_(String key, float value) { tags.put(key, new ValueTag((byte) 5, value)); }
    public void m_128347_(String key, double value) { tags.put(key, new ValueTag((byte) 6, value)); }
    public void m_128359_(String key, String value) { tags.put(key, new StringTag(value)); }
    public void m_128388_(String key, long[] value) { tags.put(key, new LongArrayTag(value)); }
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        tags.put(key, new ValueTag((byte) 11, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }
    public void putBoolean(String key, boolean value) { m_128379_(key, value); }
    public void putString(String key, String value) { m_128359_(key, value); }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag tag && tag.value() instanceof Number number ? number : 0;
    }

    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public float m_128457_(String key) { return number(key).floatValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag tag ? tag.value() : ""; }
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag tag ? tag.values() : new long[0]; }
    public boolean getBoolean(String key) { return m_128471_(key); }
    public String getString(String key) { return m_128461_(key); }

    public boolean m_128403_(String key) { return tags.get(key) instanceof ValueTag tag && tag.value() instanceof int[] ints && ints.length == 4; }
    public UUID m_128342_(String key) {
        int[] ints = (int[]) ((ValueTag) tags.get(key)).value();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == type)) return list;
        return new ListTag();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        // Keys are never quoted here, while the game quotes keys that hold characters outside its
        // plain set.
        tags.forEach((key, tag) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return text.append('}').toString();
    }
}
