/*
 * Stand-in for Tencent's MMKV (com.tencent:mmkv), which MMKVUtils uses. The served library's
 * native part is built for Android's libc and cannot load on the JVM, so this small replacement
 * keeps the values in memory for the life of the process. Only the members MMKVUtils calls are
 * here. It is compiled for the build and the tests and left out of the library's jar: an app
 * brings the real MMKV.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV {
    private static String rootDir;
    private static MMKV defaultInstance;

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private MMKV() {
    }

    public static String initialize(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV();
        }
        return defaultInstance;
    }

    private void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return type.isInstance(value) ? (T) value : defaultValue;
    }

    public boolean putString(String key, String value) {
        put(key, value);
        return true;
    }

    public String getString(String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    public boolean putLong(String key, long value) {
        put(key, value);
        return true;
    }

    public long getLong(String key, long defaultValue) {
        return get(key, Long.class, defaultValue);
    }

    public boolean putInt(String key, int value) {
        put(key, value);
        return true;
    }

    public int getInt(String key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        put(key, value);
        return true;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    public boolean putBytes(String key, byte[] value) {
        put(key, value == null ? null : value.clone());
        return true;
    }

    public byte[] getBytes(String key, byte[] defaultValue) {
        byte[] value = get(key, byte[].class, null);
        return value == null ? defaultValue : value.clone();
    }

    public boolean putStringSet(String key, Set<String> value) {
        put(key, value == null ? null : new HashSet<>(value));
        return true;
    }

    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> value = get(key, Set.class, null);
        return value == null ? defaultValue : new HashSet<>(value);
    }
}
