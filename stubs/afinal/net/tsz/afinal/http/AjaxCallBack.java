/*
 * Stand-in for net.tsz.afinal's AjaxCallBack, which no registry serves: only the callbacks that the app
 * overrides. FinalHttp calls them on the main thread.
 */
package net.tsz.afinal.http;

/**
 * Lacks afinal's onStart, which runs before the request.
 */
public abstract class AjaxCallBack<T> {

	/** @param count the length of the body, -1 when the server does not say; current what has been read */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** @param errorNo the HTTP status, or 0 when no answer came */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
