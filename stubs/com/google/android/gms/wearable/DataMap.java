/*
 * Stand-in for Google Play services (not here): a map of settings that really serializes, so that
 * it crosses the in-process layer as bytes, as it crosses the real link.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only booleans and ints, unlike the Play services DataMap with its many value types. Its
 * bytes use a DataOutputStream layout (a count, then per entry a UTF key, a type byte and the
 * value) rather than the format Play services writes, so only this class can read them.
 */
public class DataMap {
    private static final byte TYPE_BOOLEAN = 1;
    private static final byte TYPE_INT = 2;

    private final Map<String, Object> mMap = new LinkedHashMap<String, Object>();

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public void putAll(DataMap other) {
        mMap.putAll(other.mMap);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(mMap.size());
            for (Map.Entry<String, Object> e : mMap.entrySet()) {
                out.writeUTF(e.getKey());
                if (e.getValue() instanceof Boolean) {
                    out.writeByte(TYPE_BOOLEAN);
                    out.writeBoolean((Boolean) e.getValue());
                } else {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) e.getValue());
                }
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap map = new DataMap();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readUTF();
                byte type = in.readByte();
                if (type == TYPE_BOOLEAN) {
                    map.putBoolean(key, in.readBoolean());
                } else if (type == TYPE_INT) {
                    map.putInt(key, in.readInt());
                } else {
                    throw new IllegalArgumentException("unknown type " + type + " for " + key);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return map;
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
