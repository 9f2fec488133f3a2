/*
 * Reads and writes SharedPreferences: overloads without a file name use the app's default
 * preference file, and those with one use a private named file. setSettingEntity stores an object
 * as Java-serialized bytes, Base64-encoded, under a string key of the default file, and
 * getSettingEntity reverses that, so both must use the same key. Every write goes through commit,
 * which writes synchronously, and its boolean result is ignored.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 偏好设置工具：不带文件名时读写应用默认偏好文件
 */
public class PreferenceUtils {

    private static SharedPreferences getDefault(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences getFile(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return getDefault(context).getInt(key, defaultValue);
    }

    public static int getPrefInt(Context context, String fileName, String key, int defaultValue) {
        return getFile(context, fileName).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        getDefault(context).edit().putInt(key, value).commit();
    }

    public static void setPrefInt(Context context, String fileName, String key, int value) {
        getFile(context, fileName).edit().putInt(key, value).commit();
    }

    /**
     * 把可序列化对象(如当前登录用户)序列化后存入默认偏好；null则删除该键
     */
    public static void setSettingEntity(Context context, String key, Object entity) {
        // A null entity deletes the key, so a later getSettingEntity returns its default.
        if (entity == null) {
            remove(context, key);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // entity must be Serializable; otherwise this throws, the catch only logs, and any
            // value already under the key stays.
            oos.writeObject(entity);
            oos.close();
            // NO_WRAP keeps the Base64 text on one line and matches the flag used when decoding in
            // getSettingEntity.
            String value = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            getDefault(context).edit().putString(key, value).commit();
        } catch (Exception e) {
            FileUtil.writeExceptionLog("保存设置对象异常：\n" + key + "\n", e);
        }
    }

    /**
     * 读出 setSettingEntity 存入的对象，没有或无法读出时返回defaultValue
     */
    public static Object getSettingEntity(Context context, String key, Object defaultValue) {
        String value = getDefault(context).getString(key, null);
        if (value == null || "".equals(value)) {
            return defaultValue;
        }
        try {
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            FileUtil.writeExceptionLog("读取设置对象异常：\n" + key + "\n", e);
            return defaultValue;
        }
    }

    public static void remove(Context context, String key) {
        getDefault(context).edit().remove(key).commit();
    }
}
