// Stand-in for Minecraft's CompoundTag (NBT compound), with the SRG-named members the mod calls.
// Values keep the game's tag type ids; a getter whose key is absent or of another type gives
// 0, an empty array or an empty compound, as the game's do.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void m_128344_(String key, byte value) { tags.put(key, value); }

    public void m_128356_(String key, long value) { tags.put(key, value); }

    public void m_128347_(String key, double value) { tags.put(key, value); }

    public void m_128382_(String key, byte[] value) { tags.put(key, value); }

    public void m_128365_(String key, CompoundTag value) { tags.put(key, value); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        Object value = tags.get(key);
        int id = value instanceof Byte ? 1 : value instanceof Long ? 4 : value instanceof Double ? 6
                : value instanceof byte[] ? 7 : value instanceof CompoundTag ? 10 : 0;
        return id == type;
    }

    public byte m_128445_(String key) { return tags.get(key) instanceof Number n ? n.byteValue() : 0; }

    public long m_128454_(String key) { return tags.get(key) instanceof Number n ? n.longValue() : 0L; }

    public double m_128459_(String key) { return tags.get(key) instanceof Number n ? n.doubleValue() : 0.0; }

    public byte[] m_128463_(String key) { return tags.get(key) instanceof byte[] b ? b : new byte[0]; }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
