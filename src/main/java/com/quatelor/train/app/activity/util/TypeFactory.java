/*
 * Declares a generic factory that creates a MyType subtype from its class.
 */
package com.quatelor.train.app.activity.util;

public interface TypeFactory {
	<T extends MyType> T createType(Class<T> clazz);
}
