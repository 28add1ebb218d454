// Stand-in for Play services' Gservices flag value (not served as a jar): a key with its default.
package com.google.android.gms.d;

public class z {
    public final String key;
    public final Object defaultValue;

    private z(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static z a(String key, Integer defaultValue) {
        return new z(key, defaultValue);
    }

    public static z a(String key, String defaultValue) {
        return new z(key, defaultValue);
    }

    public static z a(String key, Long defaultValue) {
        return new z(key, defaultValue);
    }
}
