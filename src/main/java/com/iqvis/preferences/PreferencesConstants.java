package com.iqvis.preferences;

/**
 * Keys of the app's stored preferences.
 */
public class PreferencesConstants
	{
	/** The signed-in user, as JSON of e-mail and password; "" when signed out. */
	public static final String USER_LOGGEDIN_KEY = "user_loggedin";
	/** The JSON keys that convertToJson writes. */
	public static final String JSON_USER_EMAIL = "email";
	/**
	 * The login form posts this value as the field pass. This key names only the stored JSON.
	 */
	public static final String JSON_USER_PASSWORD = "password";
	}
