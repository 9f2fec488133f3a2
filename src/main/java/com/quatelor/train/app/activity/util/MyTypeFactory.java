/*
 * Turns both checked reflection failures into IllegalArgumentException carrying the class name, so
 * callers need no checked handling.
 */
package com.quatelor.train.app.activity.util;

/**
 * Builds the requested MyType through its no-argument constructor.
 */
public class MyTypeFactory implements TypeFactory {

	@Override
	public <T extends MyType> T createType(Class<T> clazz) {
		try {
			// Requires an accessible no-argument constructor; an exception that constructor throws
			// propagates as is.
			return clazz.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		}
	}
}
