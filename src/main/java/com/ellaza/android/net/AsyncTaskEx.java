package com.ellaza.android.net;

import com.ellaza.android.maps.util.BackgroundTask;

/**
 * Base of HttpHandler: BackgroundTask with the executor-type constructor its callers use.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends
		BackgroundTask<Params, Progress, Result> {

	/**
	 * executorType names the kind of task ("MapTask", "AdsTask", ...); every kind runs on
	 * BackgroundTask's one pool.
	 */
	public AsyncTaskEx(String executorType) {
		super();
	}
}
