// Stand-in for Forge 47's net.minecraftforge.common.util.INBTSerializable: converts to and from an NBT tag.
package net.minecraftforge.common.util;

/**
 * T is unbounded here; Forge requires a Tag.
 */
public interface INBTSerializable<T> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
