package com.iqvis.type;

/**
 * Receives the answer of a request that an activity started.
 */
public interface ObserverIfc
	{

	/**
	 * Called with the answer of a request.
	 *
	 * @param className the name of the class that made the request
	 * @param response the answer's body, "" when the request failed
	 */
	void update(String className, String response);
	}
