package com.callator.mobile.soap.response;

import com.callator.mobile.soap.Transport;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Sets a record's field, named as the answer's element or attribute, from its text. */
final class FieldSetter {

    private FieldSetter() {
    }

    /** Returns false when the record has no such field. */
    static boolean set(Object target, String name, String text) {
        Field field = find(target.getClass(), name);
        // A null text also returns false and leaves the field untouched, so the record's default
        // survives a missing value.
        if (field == null || text == null) {
            return false;
        }
        try {
            // This is needed because the record fields are not public.
            field.setAccessible(true);
            field.set(target, parse(field.getType(), text));
            return true;
        } catch (IllegalAccessException | ParseException | RuntimeException e) {
            throw new IllegalArgumentException("bad value for " + name + ": " + text, e);
        }
    }

    private static Field find(Class<?> type, String name) {
        // The loop walks up the superclasses so inherited fields can be set too; the nearest
        // declaration wins.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object parse(Class<?> type, String text) throws ParseException {
        if (type == String.class) {
            return text;
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        } else if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        } else if (type == Double.class || type == double.class) {
            return Double.valueOf(text);
        } else if (type == Boolean.class || type == boolean.class) {
            // Only "true", in any case, gives true; "1" or "yes" give false.
            return Boolean.valueOf(text);
        } else if (type == Date.class) {
            SimpleDateFormat format = new SimpleDateFormat(Transport.ISO_DATE_FORMAT, Locale.US);
            // Dates are read in UTC with the US locale, whatever the device's zone and language.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text);
        } else if (type == List.class) {
            // A List field gets the text split on commas, so "a,b" gives [a, b]. Spaces are not
            // trimmed.
            return new java.util.ArrayList<String>(Arrays.asList(text.split(",")));
        }
        throw new IllegalArgumentException("unsupported type " + type);
    }
}
