// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.PlayerEventListener: per-player listeners by event type, run in ascending priority.
package yesman.epicfight.world.entity.eventlistener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class PlayerEventListener {
    public static final class EventType<T extends PlayerEvent<?>> {
        public static final EventType<SkillCastEvent> SKILL_CAST_EVENT = new EventType<>();
        public static final EventType<SkillConsumeEvent> SKILL_CONSUME_EVENT = new EventType<>();
        public static final EventType<TakeDamageEvent.Attack> TAKE_DAMAGE_EVENT_ATTACK = new EventType<>();
        public static final EventType<DealDamageEvent.Damage> DEAL_DAMAGE_EVENT_DAMAGE = new EventType<>();
        public static final EventType<MovementInputEvent> MOVEMENT_INPUT_EVENT = new EventType<>();
        public static final EventType<UpdateCompositeLivingMotionEvent> UPDATE_COMPOSITE_LIVING_MOTION_EVENT = new EventType<>();
    }

    private record Listener(UUID uuid, int priority, Consumer<?> function) {
    }

    private final Map<EventType<?>, List<Listener>> listeners = new HashMap<>();

    public <T extends PlayerEvent<?>> void addEventListener(EventType<T> type, UUID uuid, Consumer<T> function) {
        this.addEventListener(type, uuid, function, 0);
    }

    // A listener with the same id and priority is replaced.
    public <T extends PlayerEvent<?>> void addEventListener(EventType<T> type, UUID uuid, Consumer<T> function, int priority) {
        this.removeListener(type, uuid, priority);
        List<Listener> list = this.listeners.computeIfAbsent(type, k -> new ArrayList<>());
        list.add(new Listener(uuid, priority, function));
        list.sort(Comparator.comparingInt(Listener::priority));
    }

    public void removeListener(EventType<?> type, UUID uuid) {
        this.removeListener(type, uuid, 0);
    }

    public void removeListener(EventType<?> type, UUID uuid, int priority) {
        List<Listener> list = this.listeners.get(type);
        if (list != null) {
            list.removeIf(listener -> listener.uuid().equals(uuid) && listener.priority() == priority);
        }
    }

    // Returns whether the event ended up canceled.
    @SuppressWarnings("unchecked")
    public <T extends PlayerEvent<?>> boolean triggerEvents(EventType<T> type, T event) {
        for (Listener listener : List.copyOf(this.listeners.getOrDefault(type, List.of()))) {
            ((Consumer<T>) listener.function()).accept(event);
        }
        return event.isCanceled();
    }
}
