// Stand-in helper for the Firebase stand-ins: maps the app's objects (bean getters/setters, public fields) to plain values and back.
package com.google.firebase.local;

import com.google.firebase.Timestamp;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ValueMapper {
    private ValueMapper() {
    }

    /** Plain form: null, String, Boolean, Long, Double, Timestamp, Map<String,Object>, List<Object>. */
    public static Object toPlain(Object o) {
        return toPlain(o, 0);
    }

    private static Object toPlain(Object o, int depth) {
        if (o == null) return null;
        // Nesting deeper than 64 levels fails here, while Firebase's class mappers allow up to
        // 500.
        if (depth > 64) throw new IllegalArgumentException("Object too deep (a cycle?): " + o.getClass().getName());
        if (o instanceof String || o instanceof Boolean || o instanceof Timestamp) return o;
        // A Character becomes a one-letter String here, while Firebase's mappers reject Characters
        // and ask for Strings.
        if (o instanceof Character) return o.toString();
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        // Short, Byte and any other Number become a long here, so a BigDecimal of 2.5 gives 2,
        // while Firebase accepts only int, long, float and double.
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Date) return new Timestamp((Date) o);
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                out.put(String.valueOf(e.getKey()), toPlain(e.getValue(), depth + 1));
            }
            return out;
        }
        // Any Collection, a Set included, becomes a List here, while Firebase's mappers serialize
        // only Lists.
        if (o instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object x : (Collection<?>) o) out.add(toPlain(x, depth + 1));
            return out;
        }
        // Arrays become Lists here, while Firebase's mappers refuse to serialize arrays.
        if (o.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            int n = Array.getLength(o);
            for (int i = 0; i < n; i++) out.add(toPlain(Array.get(o, i), depth + 1));
            return out;
        }
        String pkg = o.getClass().getName();
        if (pkg.startsWith("java.") || pkg.startsWith("android.")) return o.toString();
        Map<String, Object> out = new LinkedHashMap<>();
        for (Field f : o.getClass().getFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
            try {
                out.put(f.getName(), toPlain(f.get(o), depth + 1));
            } catch (IllegalAccessException ignored) {
            }
        }
        for (Method g : o.getClass().getMethods()) {
            String name = propertyOfGetter(g);
            if (name == null || out.containsKey(name)) continue;
            try {
                g.setAccessible(true);
                out.put(name, toPlain(g.invoke(o), depth + 1));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    private static String propertyOfGetter(Method g) {
        if (Modifier.isStatic(g.getModifiers()) || g.getParameterCount() != 0) return null;
        if (g.getDeclaringClass() == Object.class || g.getReturnType() == void.class) return null;
        String n = g.getName();
        String p;
        if (n.startsWith("get") && n.length() > 3) p = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2
                && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class)) p = n.substring(2);
        else return null;
        return Character.toLowerCase(p.charAt(0)) + p.substring(1);
    }

    /** Converts a plain value into the given type (a class, or a parameterized List/Map type). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T fromPlain(Object v, Type type) {
        Class<?> raw = rawClass(type);
        if (v == null) return null;
        if (raw == Object.class) return (T) v;
        if (raw == String.class) return (T) (v instanceof String ? v : String.valueOf(v));
        if (raw == Boolean.class || raw == boolean.class) {
            if (v instanceof Boolean) return (T) v;
            // Strings are parsed into booleans here, so "yes" gives false, while Firebase's
            // mappers fail on anything but a Boolean.
            if (v instanceof String) return (T) Boolean.valueOf((String) v);
            throw new IllegalArgumentException("Can't convert " + v.getClass().getSimpleName() + " to boolean");
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (v instanceof Number) return (T) convertNumber((Number) v, raw);
            // Numeric strings are parsed here, so "42" gives 42, while Firebase's mappers throw
            // when a number is expected and a String is found.
            if (v instanceof String) return (T) convertNumber(Double.valueOf((String) v), raw);
            throw new IllegalArgumentException("Can't convert " + v.getClass().getSimpleName() + " to " + raw.getSimpleName());
        }
        if (raw == Character.class || raw == char.class) return (T) Character.valueOf(String.valueOf(v).charAt(0));
        if (raw.isEnum()) return (T) Enum.valueOf((Class<Enum>) raw, String.valueOf(v));
        if (raw == Timestamp.class) return (T) v;
        if (raw == Date.class) return (T) (v instanceof Timestamp ? ((Timestamp) v).toDate() : new Date(((Number) v).longValue()));
        if (Map.class.isAssignableFrom(raw)) {
            Type vt = typeArg(type, 1);
            Map<String, Object> out = raw.isInterface() ? new HashMap<>() : (Map<String, Object>) newInstance(raw);
            for (Map.Entry<String, Object> e : asMap(v).entrySet()) out.put(e.getKey(), fromPlain(e.getValue(), vt));
            return (T) out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Type et = typeArg(type, 0);
            // Sets and other Collection targets are filled here, while Firebase's mappers
            // deserialize only into Lists and reject arrays as targets.
            Collection<Object> out = raw.isInterface()
                    ? (Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>())
                    : (Collection<Object>) newInstance(raw);
            for (Object x : asList(v)) out.add(fromPlain(x, et));
            return (T) out;
        }
        if (raw.isArray()) {
            Type et = type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType() : raw.getComponentType();
            List<Object> l = asList(v);
            Object arr = Array.newInstance(raw.getComponentType(), l.size());
            for (int i = 0; i < l.size(); i++) Array.set(arr, i, fromPlain(l.get(i), et));
            return (T) arr;
        }
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("Can't convert " + v.getClass().getSimpleName() + " to " + raw.getName());
        }
        Object bean = newInstance(raw);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) setProperty(bean, e.getKey(), e.getValue());
        return (T) bean;
    }

    private static void setProperty(Object bean, String name, Object value) {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers()) && m.getName().equalsIgnoreCase(setter)) {
                try {
                    // A value that fails to convert is skipped without an error and the property
                    // keeps its default, while Firebase's mappers throw.
                    m.invoke(bean, (Object) fromPlain(value, m.getGenericParameterTypes()[0]));
                    return;
                } catch (Exception ignored) {
                }
            }
        }
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !f.getName().equalsIgnoreCase(name)) continue;
                try {
                    f.setAccessible(true);
                    f.set(bean, fromPlain(value, f.getGenericType()));
                    return;
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Firebase's mappers require a no-argument constructor, but here a class without one is
     * allocated without running any constructor, so its field initializers don't run.
     */
    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            try {
                return com.google.gson.internal.UnsafeAllocator.INSTANCE.newInstance(c);
            } catch (Exception e2) {
                throw new IllegalArgumentException("Can't create " + c.getName(), e2);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object v) {
        if (v instanceof Map) return (Map<String, Object>) v;
        if (v instanceof List) {
            Map<String, Object> m = new LinkedHashMap<>();
            List<?> l = (List<?>) v;
            for (int i = 0; i < l.size(); i++) if (l.get(i) != null) m.put(String.valueOf(i), l.get(i));
            return m;
        }
        throw new IllegalArgumentException("Expected a map, got " + v.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object v) {
        if (v instanceof List) return (List<Object>) v;
        if (v instanceof Map) return new ArrayList<>(((Map<String, Object>) v).values());
        throw new IllegalArgumentException("Expected a list, got " + v.getClass().getSimpleName());
    }

    private static Object convertNumber(Number n, Class<?> c) {
        if (c == int.class || c == Integer.class) return n.intValue();
        if (c == long.class || c == Long.class) return n.longValue();
        if (c == double.class || c == Double.class) return n.doubleValue();
        if (c == float.class || c == Float.class) return n.floatValue();
        if (c == short.class || c == Short.class) return n.shortValue();
        if (c == byte.class || c == Byte.class) return n.byteValue();
        if (c == char.class) return (char) n.intValue();
        return n;
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        if (t instanceof GenericArrayType) return Array.newInstance(rawClass(((GenericArrayType) t).getGenericComponentType()), 0).getClass();
        if (t instanceof WildcardType) return rawClass(((WildcardType) t).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArg(Type t, int i) {
        if (t instanceof ParameterizedType) {
            Type[] a = ((ParameterizedType) t).getActualTypeArguments();
            if (a.length > i) return a[i];
        }
        return Object.class;
    }
}
