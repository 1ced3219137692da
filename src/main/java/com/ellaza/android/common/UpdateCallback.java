package com.ellaza.android.common;

/**
 * Generic prompts a callback interface for a incident.
 */
public interface UpdateCallback {
	/**
	 * This method will be invoked while specific incident was happen.
	 * 
	 * @param situationId the incident id.
	 * @param message the message related to incident.
	 */
	void update(int situationId, final String message);
}
