/*
 * Decides whether a channel or game action should count today, using flags in shared preferences.
 */
package com.quatelor.train.app.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quatelor.train.app.db.SharedPreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckLoginDate {

	@SuppressLint("SimpleDateFormat")
	public static boolean checkLogin(Context context, int channelId) {

		SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(
				context);
		// Today's local date is formatted as year-month-day, so comparing strings compares
		// calendar days only.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String sysDate = sDateFormat.format(new Date());
		// The stored lastDate defaults to an empty string, which never equals today, so the first
		// check passes the date test.
		String date = sharedPreferenceUtils.getValue("loginDate", "lastDate",
				"");
		int view = sharedPreferenceUtils.getValue("loginDate",
				String.valueOf(channelId), 0);
		
		// Channel 1 depends only on the date. Any other channel returns true at most once, because
		// its flag is set to 1 the first time through.
		if (channelId == 1) {
			if (date.equals(sysDate)) {
	
				return false;
			} else {
				return true;
			}
		} else {
	
			if (date.equals(sysDate)) {
				
				return false;
			} else if (view == 0) {
		
				// The flag is written before returning true, so later calls for this channel
				// return false while it stays 1.
				sharedPreferenceUtils.saveIntValue("loginDate",
						String.valueOf(channelId), 1);
				return true;
			} else {
				
				return false;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean checkLoginForGame(Context context, int gameId,
			int method) {
		SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(
				context);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String sysDate = sDateFormat.format(new Date());
		String date = sharedPreferenceUtils.getValue("loginDate", "lastDate",
				"");
		// Method 1 keeps its once-only flag per gameId in the gamesclick store, and any other
		// method value uses gamesdown. In both, the date check runs first.
		if (method == 1) {
			int view = sharedPreferenceUtils.getValue("gamesclick",
					String.valueOf(gameId), 0);
			if (date.equals(sysDate)) {
			
				return false;
			} else if (view == 0) {
	
				sharedPreferenceUtils.saveIntValue("gamesclick",
						String.valueOf(gameId), 1);
				return true;
			} else {
			
				return false;
			}
		} else {
			int view = sharedPreferenceUtils.getValue("gamesdown",
					String.valueOf(gameId), 0);
			if (date.equals(sysDate)) {
		
				return false;
			} else if (view == 0) {
				
				sharedPreferenceUtils.saveIntValue("gamesdown",
						String.valueOf(gameId), 1);
				return true;
			} else {

				return false;
			}
		}
	}
}
