/*
 * Wraps Android SharedPreferences so that each call names the preference file it works on. Typed
 * getters return a stored boolean, String or int, or the caller's default. Savers write one key or
 * paired lists of keys and values, then commit synchronously. Every method reopens the file with
 * MODE_PRIVATE and reassigns the sharedPreferences and editor fields, so those fields reflect only
 * the latest call and are shared by all calls on one instance.
 */
package com.quatelor.train.app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.List;

public class SharedPreferenceUtils {
	private Context context;
	/**
	 * Reassigned before each use, so no method depends on a value left by an earlier call.
	 */
	private SharedPreferences sharedPreferences;
	private Editor editor;

	public SharedPreferenceUtils(Context contexts) {
		context = contexts;

	}

	/**
	 * 获取保存在SharedPreferenceUtils中布尔型键值对的值
	 * 
	 * @param fileName
	 *            SharedPreferenceUtils的文件名
	 * @param keyName
	 *            变量名
	 * @param values
	 *            如果没有该变量名则返回的值
	 */
	public boolean getValue(String fileName, String keyName, boolean values) {
		// SharedPreferences throws ClassCastException if the key holds a value of a different
		// type.
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(keyName, values);
	}

	/**
	 * 获取保存在SharedPreferenceUtils中字符串型键值对的值
	 * 
	 * @param fileName
	 *            SharedPreferenceUtils的文件名
	 * @param keyName
	 *            变量名
	 * @param values
	 *            如果没有该变量名则返回的值
	 */
	public String getValue(String fileName, String keyName, String values) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.getString(keyName, values);
	}

	/**
	 * 获取保存在SharedPreferenceUtils中整型键值对的值
	 * 
	 * @param fileName
	 *            SharedPreferenceUtils的文件名
	 * @param keyName
	 *            变量名
	 * @param values
	 *            如果没有该变量名则返回的值
	 */
	public int getValue(String fileName, String keyName, int values) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(keyName, values);
	}

	/**
	 * 保存字符串型键值对
	 * 
	 * @param fileName
	 *            SharedPreferenceUtils的文件名
	 * @param keyName
	 *            变量名
	 * @param values
	 *            变量的值
	 */
	public void saveStringValue(String fileName, String keyName, String values) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putString(keyName, values);
		// commit writes synchronously, and its boolean result is ignored here and in every saver.
		editor.commit();
	}

	/**
	 * Keys and values are paired by index. values must be at least as long as keyName, and extra
	 * values are ignored. The whole batch lands in a single commit.
	 */
	public void saveStringValues(String fileName, List<String> keyName,
			List<String> values) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		for (int i = 0; i < keyName.size(); i++) {

			editor.putString(keyName.get(i), values.get(i));
		}

		editor.commit();
	}

	/**
	 * 保存整型键值对
	 * 
	 * @param fileName
	 *            SharedPreferenceUtils的文件名
	 * @param keyName
	 *            变量名
	 * @param values
	 *            变量的值
	 */
	public void saveIntValue(String fileName, String keyName, int values) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putInt(keyName, values);
		editor.commit();
	}

	public void saveIntValues(String fileName, List<String> keyName,
			List<Integer> values) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		for (int i = 0; i < keyName.size(); i++) {

			// Each Integer is unboxed, so a null element throws NullPointerException before
			// anything is committed. saveBooleanValues behaves the same way.
			editor.putInt(keyName.get(i), values.get(i));
		}

		editor.commit();
	}

	/**
	 * 保存布尔型键值对
	 * 
	 * @param fileName
	 *            SharedPreferenceUtils的文件名
	 * @param keyName
	 *            变量名
	 * @param values
	 *            变量的值
	 */
	public void saveBooleanValue(String fileName, String keyName,
			boolean values) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean(keyName, values);

		editor.commit();
	}

	public void saveBooleanValues(String fileName, List<String> keyName,
			List<Boolean> values) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		for (int i = 0; i < keyName.size(); i++) {

			editor.putBoolean(keyName.get(i), values.get(i));
		}

		editor.commit();
	}

	/**
	 * 获取SharePreference对象
	 */
	public SharedPreferences getSharePreferences(String fileName) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	/**
	 * 获得Editor对象
	 */
	public Editor getEditor(String fileName) {
		sharedPreferences = context
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.edit();
	}

	/**
	 * Removing a key that is absent leaves the file unchanged.
	 */
	public void detleteData(String fileName, String keyName) {

		editor=context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.remove(keyName);
		editor.commit();
	}

	public void detleteAllData(String fileName){
		editor=context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		// Removes every key in the named file and leaves other preference files untouched.
		editor.clear();
		editor.commit();
	}

}
