package com.iqvis.post;

/**
 * Addresses of the calendar's web service. The service's root is the system
 * property kalender.server, read on each call.
 */
public class CommContants
	{
	private static final String DEFAULT_SERVER = "https://www.sample-domain.example";

	private static String server()
		{
		// Read on every call, so a test can point kalender.server at another host between requests
		// and the next URL follows it.
		return System.getProperty("kalender.server", DEFAULT_SERVER);
		}

	public static String getLoginUrl()
		{
		return server() + "/login";
		}

	public static String getSignUpServiceURL()
		{
		return server() + "/api/signup";
		}

	public static String getForgotPasswordUrl()
		{
		return server() + "/api/password";
		}

	public static String getlogoutControllerName()
		{
		return "logout";
		}
	}
