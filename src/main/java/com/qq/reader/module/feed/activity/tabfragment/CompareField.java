/*
 * Marks fields with an annotation kept at runtime, so reflection can find those fields while a
 * program runs.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CompareField {

}
