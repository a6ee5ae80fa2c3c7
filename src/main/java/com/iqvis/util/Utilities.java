/*
 * Shows an alert with a title, a message and one OK button, whose null listener only closes it.
 */
package com.iqvis.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Small helpers for the screens.
 */
public class Utilities
	{
	public static void alert(Context context, String title, String message)
		{
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
		}
	}
