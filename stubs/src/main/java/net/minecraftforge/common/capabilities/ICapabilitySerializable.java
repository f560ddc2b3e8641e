// Stand-in for Forge 47's net.minecraftforge.common.capabilities.ICapabilitySerializable: a provider saved with its owner.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.INBTSerializable;

/**
 * T is unbounded here; Forge requires a Tag.
 */
public interface ICapabilitySerializable<T> extends ICapabilityProvider, INBTSerializable<T> {
}
