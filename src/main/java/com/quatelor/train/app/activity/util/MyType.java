/*
 * Declares a single method that yields a list of LoginItem objects.
 */
package com.quatelor.train.app.activity.util;

import com.quatelor.train.app.pojo.LoginItem;

import java.util.List;

public interface MyType {

	public List<LoginItem> selfType();

}
