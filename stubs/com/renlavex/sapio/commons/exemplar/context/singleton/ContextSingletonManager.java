/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.context.singleton;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance of a class per context, made with the class's (ExemplarContext) constructor; a constructor that is not
 * public is used where it is marked {@link IgnoreAccessRestriction}.
 */
public class ContextSingletonManager {
	private final ExemplarContext context;
	private final Map<Class<?>, Object> instances = new HashMap<>();

	public ContextSingletonManager(ExemplarContext context) {
		this.context = context;
	}

	public <T> T getInstance(Class<T> instanceClass) {
		Object instance = instances.get(instanceClass);
		if (instance == null) {
			try {
				Constructor<T> constructor = instanceClass.getDeclaredConstructor(ExemplarContext.class);
				if (!Modifier.isPublic(constructor.getModifiers())) {
					if (!constructor.isAnnotationPresent(IgnoreAccessRestriction.class)) {
						throw new IllegalArgumentException(instanceClass.getName() + " has no public context constructor");
					}
					constructor.setAccessible(true);
				}
				instance = constructor.newInstance(context);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException("Could not make " + instanceClass.getName(), e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(instanceClass.getName() + " has no context constructor", e);
			}
			instances.put(instanceClass, instance);
		}
		return instanceClass.cast(instance);
	}
}
