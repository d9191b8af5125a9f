package com.renlavex.sapioelnutils.shared.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is an annotation which can be applied to methods to subscribe them to ElnManager updates. They will then be invoked on any event of the
 * given type
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ElnManagerSubscribe {
	EventType eventType();

	public enum EventType {
		ADD_ENTRY, DELETE_ENTRY, ADD_MODEL_TO_ENTRY, REMOVE_MODEL_FROM_ENTRY, SET_MODEL_FOR_ENTRY;
	}
}
