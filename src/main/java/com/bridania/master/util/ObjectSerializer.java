package com.bridania.master.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a string that fits in the preferences, and back.
 */
public class ObjectSerializer {

    private static final String TAG = ObjectSerializer.class.getSimpleName();

    /**
     * Returns the Base64 text of the object's serialized form, or "" for null or on failure.
     */
    public static String serialize(Serializable obj) {
        if (obj == null) {
            return "";
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "Could not serialize " + obj.getClass().getName(), e);
            return "";
        }
    }

    /**
     * Returns the object written by serialize, or null for empty text or text that can't be read.
     */
    public static Object deserialize(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            Object obj = in.readObject();
            in.close();
            return obj;
        } catch (Exception e) {
            Log.e(TAG, "Could not deserialize stored object", e);
            return null;
        }
    }
}
