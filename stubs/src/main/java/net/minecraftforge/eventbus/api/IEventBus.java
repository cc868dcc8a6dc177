// Stand-in for Forge's IEventBus: listeners by event type and priority; posting runs them in order.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    /** Registers the static SubscribeEvent methods of a class, or the instance ones of an object. */
    void register(Object target);

    /** Runs the listeners of the event's type; true when the event ended canceled. */
    boolean post(Event event);

    static IEventBus create() { return new Bus(); }

    final class Bus implements IEventBus {
        private record Listener(Class<?> type, EventPriority priority, Consumer<Event> action) { }

        private final List<Listener> listeners = new ArrayList<>();

        @Override
        public <T extends Event> void addListener(Consumer<T> listener) { addListener(EventPriority.NORMAL, listener); }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
            Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
            add(type, priority, (Consumer<Event>) listener);
        }

        private synchronized void add(Class<?> type, EventPriority priority, Consumer<Event> action) {
            listeners.add(new Listener(type, priority, action));
            listeners.sort(Comparator.comparing(Listener::priority));
        }

        @Override
        public void register(Object target) {
            Class<?> type = target instanceof Class<?> c ? c : target.getClass();
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // Forge rejects a SubscribeEvent method that does not take exactly one argument;
                // this stub skips it silently.
                if (subscribe == null || method.getParameterCount() != 1) continue;
                boolean isStatic = Modifier.isStatic(method.getModifiers());
                if (isStatic != (target instanceof Class<?>)) continue;
                method.setAccessible(true);
                Object receiver = isStatic ? null : target;
                add(method.getParameterTypes()[0], subscribe.priority(), event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (ReflectiveOperationException failure) {
                        Throwable cause = failure.getCause() != null ? failure.getCause() : failure;
                        if (cause instanceof RuntimeException runtime) throw runtime;
                        if (cause instanceof Error error) throw error;
                        throw new IllegalStateException(cause);
                    }
                });
            }
        }

        @Override
        public boolean post(Event event) {
            List<Listener> snapshot;
            synchronized (this) { snapshot = new ArrayList<>(listeners); }
            for (Listener listener : snapshot) {
                // Once the event is canceled, every remaining listener is skipped; Forge still
                // runs listeners that ask to receive canceled events, an option this stub's
                // SubscribeEvent lacks.
                if (listener.type.isInstance(event) && !event.isCanceled()) listener.action.accept(event);
            }
            return event.isCanceled();
        }

        /** How many listeners take this kind of event, for the start's report. */
        public synchronized long count(Class<?> type) { return listeners.stream().filter(l -> l.type.isAssignableFrom(type)).count(); }
    }
}
