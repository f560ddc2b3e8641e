// Stand-in for Forge 47's net.minecraftforge.common.capabilities.CapabilityToken: carries its type argument (subclass it anonymously).
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return ((Class<?>) (type instanceof ParameterizedType p ? p.getRawType() : type)).getName();
    }
}
