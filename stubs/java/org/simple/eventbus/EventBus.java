// Stand-in for AndroidEventBus's EventBus: posts a tagged event to the registered objects' @Subscriber
// methods of that tag whose one parameter takes the event, on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event, String tag) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		for (final Object subscriber : subscribers) {
			for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
				for (final Method m : c.getDeclaredMethods()) {
					Subscriber s = m.getAnnotation(Subscriber.class);
					if (s == null || !s.tag().equals(tag) || m.getParameterTypes().length != 1) {
						continue;
					}
					Class<?> type = m.getParameterTypes()[0];
					if (event == null ? type.isPrimitive() : !type.isInstance(event)) {
						continue;
					}
					m.setAccessible(true);
					// Always runs on the main thread; AndroidEventBus's @Subscriber mode can also
					// choose the posting thread or an async one.
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							// An object unregistered since the post gets nothing.
							if (!subscribers.contains(subscriber)) {
								return;
							}
							try {
								m.invoke(subscriber, event);
							} catch (Exception e) {
								throw new RuntimeException("EventBus: " + m + " failed", e);
							}
						}
					});
				}
			}
		}
	}
}
