/*
 * Opens the app's private SharedPreferences file named by Constants.PF, the store that
 * DeviceIdUtil reads and writes through.
 */
package com.nordaren.wbambaesthetic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordaren.wbambaesthetic.data.Constants;

public class PreferencesUtil {
 // used to get SharedPreferences
 public static SharedPreferences getSharedPreferences(Context context) {
 return context.getSharedPreferences(Constants.PF,
 Context.MODE_PRIVATE);
 }
}
