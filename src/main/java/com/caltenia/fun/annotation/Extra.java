package com.caltenia.fun.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Make the extra fields of the activity annotated
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Extra {
    /**
     * The key under which the field's value is stored.
     */
    String name();
    /**
     * Used when the extra is absent; an empty string by default.
     */
    String defValue() default "";
}
