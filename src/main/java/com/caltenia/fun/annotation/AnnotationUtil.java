/*
 * Walks the target's class and its superclasses, stopping at the first class whose name starts
 * with android., so fields declared in app base classes are filled while framework classes are
 * skipped. For each field, an @Id resolves to a view under the root and an @Extra to a converted
 * intent extra, and both are written through setField.
 */
package com.caltenia.fun.annotation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @Id and @Extra fields of an Activity or a support Fragment.
 * <p>
 * An @Id field gets the view whose id is Id.value(), or, when that is 0, the view whose id is named
 * like the field (R.id.&lt;fieldName&gt;). An Activity looks its views up in its content view
 * (call after setContentView); a Fragment in getView() (call from onActivityCreated). A view
 * that is not found leaves the field null.
 * <p>
 * An @Extra field of an Activity gets the intent extra Extra.name(), converted to the field's
 * type (String, int, Long/long, double). When the extra is absent, Extra.defValue() is used; an
 * empty defValue leaves a number field as initialised.
 */
public class AnnotationUtil {

    public static void initAnnotation(Object target) {
        Context context;
        View root = null;
        Bundle extras = null;
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            context = activity;
            // The decor view contains the content view, so findViewById reaches every view placed
            // by setContentView.
            root = activity.getWindow().getDecorView();
            Intent intent = activity.getIntent();
            extras = intent == null ? null : intent.getExtras();
        } else if (target instanceof Fragment) {
            context = ((Fragment) target).getActivity();
            // getView is null before the fragment's view exists, and a null root skips every @Id
            // field.
            root = ((Fragment) target).getView();
        } else {
            return;
        }
        for (Class<?> clazz = target.getClass(); clazz != null && !clazz.getName().startsWith("android."); clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                Id id = field.getAnnotation(Id.class);
                if (id != null && root != null) {
                    int viewId = id.value() != 0 ? id.value()
                            : context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                    if (viewId != 0) {
                        setField(target, field, root.findViewById(viewId));
                    }
                }
                Extra extra = field.getAnnotation(Extra.class);
                if (extra != null && target instanceof Activity) {
                    Object value = extras == null ? null : extras.get(extra.name());
                    // Example: an int extra 5 on a Long field becomes 5L. An absent extra with
                    // defValue "7" parses to 7, and an absent extra with an empty defValue on a
                    // number field converts to null, so the field is skipped.
                    value = convert(value != null ? value : extra.defValue(), field.getType());
                    if (value != null) {
                        setField(target, field, value);
                    }
                }
            }
        }
    }

    /**
     * Converts an extra (or the defValue string) to the field type; null means "leave the field".
     */
    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            // String fields go through String.valueOf, so a non-string extra becomes its text and
            // a null becomes "null".
            return String.valueOf(value);
        }
        boolean isText = value instanceof String;
        String text = String.valueOf(value).trim();
        if (isText && text.isEmpty()) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            // A non-numeric string throws NumberFormatException out of initAnnotation, and a value
            // that is neither String nor Number throws ClassCastException.
            return isText ? Integer.valueOf(text) : ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return isText ? Long.valueOf(text) : ((Number) value).longValue();
        } else if (type == double.class || type == Double.class) {
            return isText ? Double.valueOf(text) : ((Number) value).doubleValue();
        }
        // Any other field type takes the value only if it is already an instance. A primitive
        // boolean field never matches, because isInstance on a primitive class is always false.
        return type.isInstance(value) ? value : null;
    }

    private static void setField(Object target, Field field, Object value) {
        try {
            // setAccessible lets private fields be written. On IllegalAccessException the trace is
            // printed and the field keeps its value.
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
