/*
 * Static string and boolean access to the private preferences file named kalender; each write is
 * committed synchronously, so a Read right after a Write, as the tests do, sees the new value.
 */
package com.iqvis.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's SharedPreferences.
 */
public class Preferences
	{
	private static final String PREFERENCES_NAME = "kalender";

	private static SharedPreferences get(Context context)
		{
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}

	public static String Read(Context context, String key)
		{
		// A missing key gives "", the same value that is stored on sign-out.
		return get(context).getString(key, "");
		}

	public static void Write(Context context, String key, String value)
		{
		get(context).edit().putString(key, value).commit();
		}

	public static boolean ReadBoolean(Context context, String key, boolean defaultValue)
		{
		return get(context).getBoolean(key, defaultValue);
		}

	public static void WriteBoolean(Context context, String key, boolean value)
		{
		get(context).edit().putBoolean(key, value).commit();
		}
	}
