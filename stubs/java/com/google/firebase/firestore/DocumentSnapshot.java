// Stand-in for Cloud Firestore's DocumentSnapshot (the cloud database is not reachable here): one document read from the JSON
// data file, where {"_days":days from now}, {"_media":file of the API replacement's media}, {"_ref":"collection/id"} and {"_geo":[lat,lng]} stand for timestamp, reference and geo values.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes the stored JSON into Java values on each access and maps them onto a bean by reflection,
 * with fewer conversions than Firestore's mapper.
 */
public class DocumentSnapshot {
    private static final String TAG = "Firestore";

    private final DocumentReference reference;
    private final JsonObject fields;

    DocumentSnapshot(DocumentReference reference, JsonObject fields) {
        this.reference = reference;
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    boolean contains(String field) {
        return fields != null && fields.has(field);
    }

    /**
     * Package-private and top-level only, where Firestore's public get(String) also follows dotted
     * field paths.
     */
    Object get(String field) {
        return contains(field) ? decode(fields.get(field)) : null;
    }

    /** Maps the fields onto the class's public setters (setXxx) or else public fields; null for a missing document. */
    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return fields == null ? null : toBean((Map<String, Object>) decode(fields), valueType);
    }

    private static Object decode(JsonElement element) {
        if (element.isJsonNull()) return null;
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) list.add(decode(item));
            return list;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("_media")) return "http://127.0.0.1:" + System.getProperty("api.port", "8765") + "/media/" + object.get("_media").getAsString();
            if (object.has("_days")) return new Date(System.currentTimeMillis() + (long) (object.get("_days").getAsDouble() * 86400000));
            if (object.has("_ref")) return new DocumentReference(object.get("_ref").getAsString());
            if (object.has("_geo")) {
                JsonArray geo = object.getAsJsonArray("_geo");
                return new GeoPoint(geo.get(0).getAsDouble(), geo.get(1).getAsDouble());
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) map.put(entry.getKey(), decode(entry.getValue()));
            return map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isString()) return primitive.getAsString();
        String number = primitive.getAsString();
        if (number.contains(".") || number.contains("e") || number.contains("E")) return primitive.getAsDouble();
        return primitive.getAsLong();
    }

    private static <T> T toBean(Map<String, Object> values, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName() + " does not define a no-argument constructor", e);
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String name = entry.getKey();
            try {
                Method setter = findSetter(type, name);
                Field field = setter == null ? findField(type, name) : null;
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0], name));
                } else if (field != null) {
                    field.set(bean, convert(entry.getValue(), field.getGenericType(), name));
                } else {
                    Log.w(TAG, "No setter/field for " + name + " found on class " + type.getName());
                }
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                throw new RuntimeException("Could not deserialize object. " + e + " (found in field '" + name + "')", e);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String name) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterCount() == 1 && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        try {
            Field field = type.getField(name);
            return Modifier.isStatic(field.getModifiers()) ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Object convert(Object value, Type type, String fieldPath) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // Firestore also widens whole numbers to long and double properties and maps nested maps
        // onto bean classes; here those throw, since primitive classes never pass isInstance.
        if (value == null || raw.isInstance(value)) return value;
        // Narrows by intValue, so a number beyond the int range is cut silently, where Firestore
        // throws.
        if (raw == int.class && value instanceof Number) return ((Number) value).intValue();
        if (raw == boolean.class && value instanceof Boolean) return value;
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type " + value.getClass().getName()
                + " to " + raw.getSimpleName() + " (found in field '" + fieldPath + "')");
    }
}
