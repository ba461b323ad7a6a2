package com.caltenia.fun.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as a click handler for a view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Click {
    /**
     * The id of the view whose event invokes the annotated method.
     */
    int viewId();

    /**
     * {@link ViewClickType#CLICK} {@link ViewClickType#ITEM_CLICK} {@link ViewClickType#LONG_CLICK}
     */
    int clickType() default 0;
}
