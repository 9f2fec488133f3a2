/*
 * Runtime annotation placed on fields to give the column name, plus an optional type string (empty
 * by default) and length (0 by default), which reflection can read while the app runs.
 */
package com.quatelor.train.app.db.sqlite.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * @Description: 数据表字段 注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {

    String name();

    /**
     * 字段类型
     *
     * @return
     */
    String type() default "";

    /**
     * 字段长度
     *
     * @return
     */
    int length() default 0;

}
