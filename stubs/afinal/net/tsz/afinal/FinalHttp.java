/*
 * Stand-in for net.tsz.afinal's FinalHttp, which no registry serves: only the GET that the app calls.
 * A real HTTP GET on a thread of its own; the callbacks run on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void get(final String url, final AjaxCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					status = connection.getResponseCode();
					if (status / 100 != 2) {
						throw new IOException("HTTP " + status);
					}
					final long count = connection.getContentLength();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
						final long current = body.size();
						// Posts onLoading after every chunk, with no rate limit, unlike afinal,
						// which throttles it by the callback's rate.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(count, current);
							}
						});
					}
					in.close();
					final String text = body.toString("UTF-8");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (final IOException e) {
					final int errorNo = status;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
