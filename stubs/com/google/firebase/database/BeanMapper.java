// Part of the stand-in for Firebase Realtime Database (com.google.firebase:firebase-database):
// turns Java values into the stored tree and back. Written from the app's needs; not the library's code.
// A bean's properties: its getters getX / isX and setters setX, named by the method name without the
// prefix, first character lower-cased (getuId -> "uId", isFood_ready -> "food_ready"), and its public
// fields by their exact names.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class BeanMapper {

    // Keys that are 32-bit integers come first, in numeric order, then the others in string order.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer indexA = asInteger(a);
            Integer indexB = asInteger(b);
            if (indexA != null && indexB != null) {
                return indexA.compareTo(indexB);
            }
            if (indexA != null || indexB != null) {
                return indexA != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private BeanMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> node(Object stored) {
        return (Map<String, Object>) stored;
    }

    // Java value -> String, Long, Double, Boolean or TreeMap of children; null for nothing.
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Float) {
            return Double.valueOf(value.toString());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any map key becomes its String.valueOf text in this stub; the Firebase library
                // accepts only String keys and throws for any other key.
                putChild(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object element : (Collection<?>) value) {
                putChild(children, String.valueOf(index++), element);
            }
        } else if (value.getClass().isArray()) {
            // Arrays are written as index-keyed children in this stub, whereas the Firebase
            // library refuses to serialize Java arrays and asks for Lists.
            for (int i = 0; i < Array.getLength(value); i++) {
                putChild(children, String.valueOf(i), Array.get(value, i));
            }
        } else {
            try {
                // Annotations are not read here, so the Firebase library's @Exclude and
                // @PropertyName have no effect in this stub.
                for (Method getter : value.getClass().getMethods()) {
                    String name = getterProperty(getter);
                    if (name != null && !children.containsKey(name)) {
                        putChild(children, name, getter.invoke(value));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (isProperty(field) && !children.containsKey(field.getName())) {
                        putChild(children, field.getName(), field.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read " + value.getClass().getName(), e);
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            children.put(key, stored);
        }
    }

    // Stored -> a fresh plain value: leaves as they are, a node as a List when all its keys are
    // indexes 0.. (with at most as many gaps as elements; gaps are null), else a Map in key order.
    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) {
            return stored;
        }
        Map<String, Object> node = node(stored);
        int last = -1;
        for (String key : node.keySet()) {
            Integer index = asInteger(key);
            last = index != null && index >= 0 ? index : Integer.MAX_VALUE;
            if (last == Integer.MAX_VALUE) {
                break;
            }
        }
        if (last < 2 * node.size()) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                while (list.size() < Integer.parseInt(entry.getKey())) {
                    list.add(null);
                }
                list.add(toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    // Stored -> an instance of type; null when absent. A List<T> gets the children in key order.
    static Object convert(Object stored, Type type) {
        Class<?> raw = rawClass(type);
        if (stored == null) {
            return null;
        } else if (raw == Object.class) {
            return toPlain(stored);
        } else if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            Class<?> wanted = raw == String.class ? String.class : Boolean.class;
            if (wanted.isInstance(stored)) {
                return stored;
            }
        } else if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (stored instanceof Number) {
                return convertNumber((Number) stored, raw);
            }
        } else if (raw.isEnum()) {
            if (stored instanceof String) {
                return enumValue(raw, (String) stored);
            }
        } else if (stored instanceof Map) {
            Map<String, Object> node = node(stored);
            if (raw.isAssignableFrom(ArrayList.class)) {
                List<Object> list = new ArrayList<>();
                for (Object child : node.values()) {
                    list.add(convert(child, typeArgument(type, 0)));
                }
                return list;
            }
            if (raw.isAssignableFrom(LinkedHashMap.class)) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : node.entrySet()) {
                    map.put(entry.getKey(), convert(entry.getValue(), typeArgument(type, 1)));
                }
                return map;
            }
            return toBean(node, raw);
        }
        throw new IllegalArgumentException("Failed to convert a value of type "
                + stored.getClass().getName() + " to " + raw.getName());
    }

    private static Object convertNumber(Number number, Class<?> raw) {
        if (raw == int.class || raw == Integer.class) {
            return number.intValue();
        } else if (raw == long.class || raw == Long.class) {
            return number.longValue();
        } else if (raw == double.class || raw == Double.class) {
            return number.doubleValue();
        } else if (raw == float.class || raw == Float.class) {
            return number.floatValue();
        } else if (raw == Number.class) {
            return number;
        }
        throw new IllegalArgumentException("Cannot convert a number to " + raw.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> raw, String name) {
        return Enum.valueOf((Class) raw, name);
    }

    // A bean made with its public no-arg constructor; each property whose key exists is set by its
    // setter or public field, the others keep the constructor's values.
    private static Object toBean(Map<String, Object> node, Class<?> raw) {
        try {
            Object bean = raw.getConstructor().newInstance();
            Set<String> done = new HashSet<>();
            for (Method setter : raw.getMethods()) {
                String name = setter.getName();
                if (name.length() > 3 && name.startsWith("set") && setter.getParameterTypes().length == 1
                        && !Modifier.isStatic(setter.getModifiers())) {
                    name = lowerFirst(name.substring(3));
                    // Node keys with no matching setter or field are skipped silently in this
                    // stub; the Firebase library logs a warning for each such key.
                    if (node.containsKey(name) && done.add(name)) {
                        setter.invoke(bean, convert(node.get(name), setter.getGenericParameterTypes()[0]));
                    }
                }
            }
            for (Field field : raw.getFields()) {
                if (isProperty(field) && !Modifier.isFinal(field.getModifiers())
                        && node.containsKey(field.getName()) && done.add(field.getName())) {
                    field.set(bean, convert(node.get(field.getName()), field.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + raw.getName()
                    + " (it needs a public no-argument constructor)", e);
        }
    }

    private static String getterProperty(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.isBridge() || method.getDeclaringClass() == Object.class
                || method.getReturnType() == void.class) {
            return null;
        }
        if (name.length() > 3 && name.startsWith("get")) {
            return lowerFirst(name.substring(3));
        }
        Class<?> type = method.getReturnType();
        if (name.length() > 2 && name.startsWith("is") && (type == boolean.class || type == Boolean.class)) {
            return lowerFirst(name.substring(2));
        }
        return null;
    }

    private static boolean isProperty(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
    }

    /**
     * Only the first character is lower-cased, so getURL gives "uRL"; the Firebase library
     * lower-cases the whole leading run of capitals and gives "url".
     */
    private static String lowerFirst(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof TypeVariable) {
            return rawClass(((TypeVariable<?>) type).getBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            return index < arguments.length ? arguments[index] : Object.class;
        }
        return Object.class;
    }

    // The key as an int when it is written as one (no leading zeros, no "-0"), else null.
    private static Integer asInteger(String key) {
        if (key.length() > 11 || !key.matches("0|-?[1-9][0-9]*")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }
}
