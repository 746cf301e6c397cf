/*
 * Wraps one shared Gson instance. Each read method, whatever its name, calls fromJson with the
 * given class or Type, and each write method calls toJson, so the aliases behave alike. Collection
 * types are built with TypeToken.getParameterized, because a plain List.class loses the element
 * type, and Gson would then fill the list with its own map objects.
 */
package com.heytap.mcs.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JSON through Gson for the stores and cloud configs: beans and their lists, sets and maps are
 * written to and read from strings. The types of generic collections are built here.
 */
public final class ListJsonUtils {
    private static final Gson GSON = new Gson();

    private ListJsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * A null or empty json makes Gson return null, so callers must check the result.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJsonByType(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJsonList(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T parseByType(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T parseList(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * For example, listType(String.class) gives List<String>, which fromJson reads into a list of
     * strings.
     */
    public static Type listType(Type elementType) {
        return TypeToken.getParameterized(List.class, elementType).getType();
    }

    public static Type listTypeOf(Class<?> elementClass) {
        return listType(elementClass);
    }

    public static Type getListType(Class<?> elementClass) {
        return listType(elementClass);
    }

    public static Type getSetType(Class<?> elementClass) {
        return TypeToken.getParameterized(Set.class, elementClass).getType();
    }

    /**
     * Gson writes map keys as JSON names, that is as strings; with keyType Integer it parses them
     * back into numbers.
     */
    public static Type mapType(Type keyType, Type valueType) {
        return TypeToken.getParameterized(Map.class, keyType, valueType).getType();
    }
}
