// Stand-in for AndroidEventBus's org.simple.eventbus.EventBus (not served by any registry):
// dispatch by tag and parameter type to @Subscriber methods, on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object[]> subscriptions = new ArrayList<>(); // {subscriber, Method}

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        unregister(subscriber);
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    subscriptions.add(new Object[]{subscriber, m});
                }
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i)[0] == subscriber) subscriptions.remove(i);
        }
    }

    public void post(final Object event, final String tag) {
        // Every matching method runs on the main thread; the library's @Subscriber can also choose
        // a posting-thread or async mode.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        List<Object[]> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscriptions);
        }
        for (Object[] s : targets) {
            Method m = (Method) s[1];
            if (!m.getAnnotation(Subscriber.class).tag().equals(tag) || !accepts(m.getParameterTypes()[0], event)) continue;
            try {
                m.invoke(s[0], event);
            } catch (Exception e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    private static boolean accepts(Class<?> type, Object event) {
        if (event == null) return !type.isPrimitive();
        if (type.isPrimitive()) {
            Class<?> c = event.getClass();
            return type == boolean.class && c == Boolean.class || type == int.class && c == Integer.class
                    || type == long.class && c == Long.class || type == double.class && c == Double.class
                    || type == float.class && c == Float.class || type == short.class && c == Short.class
                    || type == byte.class && c == Byte.class || type == char.class && c == Character.class;
        }
        return type.isInstance(event);
    }
}
