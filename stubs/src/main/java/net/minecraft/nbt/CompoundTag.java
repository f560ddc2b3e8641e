// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag: named NBT values. Values are kept as
// nested tags, Strings (type 8) or bytes (type 1, used for booleans).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so getAllKeys iterates keys in the order they were put; Minecraft's
     * CompoundTag holds a HashMap with no such order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    private static byte typeOf(Object value) {
        if (value instanceof Tag tag) {
            return tag.m_7060_();
        }
        return value instanceof String ? (byte) 8 : value instanceof Byte ? (byte) 1 : (byte) 0;
    }

    // put
    public Tag m_128365_(String key, Tag tag) {
        // A null tag is stored here, while Minecraft throws IllegalArgumentException for one.
        return values.put(key, tag) instanceof Tag previous ? previous : null;
    }

    // putString
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    // putBoolean
    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    // contains(key, type); 99 means any number
    public boolean m_128425_(String key, int type) {
        int id = values.containsKey(key) ? typeOf(values.get(key)) : 0;
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    // getAllKeys
    public Set<String> m_128431_() {
        return values.keySet();
    }

    public boolean m_128456_() {
        return values.isEmpty();
    }

    // getString: "" when absent
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    // getCompound: an unattached empty tag when absent
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getBoolean
    public boolean m_128471_(String key) {
        return values.get(key) instanceof Byte b && b != 0;
    }

    public void m_128473_(String key) {
        values.remove(key);
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag tag ? tag.m_6426_() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Gives Java map text like {a=x, f=1}, not Minecraft's SNBT {a:"x",f:1b}.
        return values.toString();
    }
}
