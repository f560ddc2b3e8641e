// Stand-in for Forge 47's net.minecraftforge.eventbus.EventBus: a working bus dispatching by event class and priority.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Unlike Forge's bus, this one offers only register and post, with no addListener, unregister or
 * shutdown.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Type generic, SubscribeEvent info, Object owner, Method method) {
        boolean accepts(Event event) {
            return type.isInstance(event) && (!event.isCanceled() || info.receiveCanceled())
                    && (generic == null || !(event instanceof GenericEvent<?> g) || generic.equals(g.getGenericType()));
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> clazz = statics ? (Class<?>) target : target.getClass();
        for (Method method : clazz.getDeclaredMethods()) {
            SubscribeEvent info = method.getAnnotation(SubscribeEvent.class);
            if (info == null || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + method);
            }
            method.setAccessible(true);
            Type param = method.getGenericParameterTypes()[0];
            // the listener's type argument (raw), or null for a wildcard or a non-generic event
            Type generic = param instanceof ParameterizedType p ? p.getActualTypeArguments()[0] : null;
            generic = generic instanceof ParameterizedType p ? p.getRawType() : generic instanceof Class<?> ? generic : null;
            Listener listener = new Listener(method.getParameterTypes()[0], generic, info, statics ? null : target, method);
            int index = 0;
            while (index < listeners.size() && listeners.get(index).info().priority().compareTo(info.priority()) <= 0) {
                index++;
            }
            listeners.add(index, listener);
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.accepts(event)) {
                continue;
            }
            try {
                listener.method().invoke(listener.owner(), event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) {
                    throw r;
                }
                if (e.getCause() instanceof Error err) {
                    throw err;
                }
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
