package com.ellaza.android.ads;

/**
 * What MAdDataManager asks of each ad view it serves: AdView implements it.
 */
public interface MAdDataListener {

	/** New ads have been parsed; the view rebuilds its rows. */
	public void finishFreshData();

	/** A request for new ads has started. */
	public void startFreshData();

	/** Requests are made only while some listener is visible. */
	public boolean isAdViewVisible();

	/** Called before the ad list is replaced. */
	public void stopAnimation();

	/** True for a view showing keyword ads, false for location ads. */
	public boolean isKeyType();

	/** View.getWindowVisibility(); only VISIBLE listeners hear of fresh data. */
	public int getWindowVisibility();
}
