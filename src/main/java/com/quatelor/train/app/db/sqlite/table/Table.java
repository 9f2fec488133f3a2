/*
 * Runtime annotation on a class that gives its required table name, readable by reflection while
 * the app runs.
 */
package com.quatelor.train.app.db.sqlite.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName Table.java
 * @Description 数据表
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {

    String name();
}
