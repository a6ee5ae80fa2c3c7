/*
 * Error codes the login service answers with, and the German message shown for each, paired by
 * number: Error_n goes with Error_Msg_n, so a wrong-password answer shows Error_Msg_3.
 */
package com.iqvis.util;

/**
 * The error codes that the login service answers with, and the message shown
 * for each.
 */
public class ConstStrings
	{
	public static final String Error_1 = "LOGIN_MISSING_FIELD";
	public static final String Error_2 = "LOGIN_UNKNOWN_EMAIL";
	public static final String Error_3 = "LOGIN_WRONG_PASSWORD";
	public static final String Error_4 = "LOGIN_WRONG_USER_TYPE";
	public static final String Error_5 = "LOGIN_ACCOUNT_LOCKED";
	public static final String Error_6 = "LOGIN_SERVICE_UNAVAILABLE";

	/**
	 * Only the shared number links a code to its text, so reordering or renumbering either list
	 * pairs codes with the wrong messages.
	 */
	public static final String Error_Msg_1 = "Bitte geben Sie E-Mail-Adresse und Passwort ein.";
	public static final String Error_Msg_2 = "Zu dieser E-Mail-Adresse gibt es kein Konto.";
	public static final String Error_Msg_3 = "Das Passwort ist falsch.";
	public static final String Error_Msg_4 = "Diese Art der Anmeldung wird nicht unterstützt.";
	public static final String Error_Msg_5 = "Dieses Konto ist gesperrt.";
	public static final String Error_Msg_6 = "Der Dienst ist zurzeit nicht erreichbar. Bitte versuchen Sie es später erneut.";
	}
