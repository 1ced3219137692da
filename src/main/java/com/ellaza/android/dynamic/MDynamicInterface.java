/*
 * Contract for screens that report their activity id and atb id.
 */
package com.ellaza.android.dynamic;

public interface MDynamicInterface {

	public int getActivityId();

	public int getAtbId();

}
