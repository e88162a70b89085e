/*
 * Sends an IMEI as a query parameter in an asynchronous GET through FinalHttp and reports the
 * answer to a registered Listener. check builds a Parse helper that issues the request with the
 * shared checkCallback, which then calls checkSuccess with the response body or calls
 * checkFailure. setChangeListener must be called before check, because the callback uses mListener
 * without a null test.
 */
package com.prirara.ParseHttp;

import android.util.Log;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;

public class ParseHandle{
	public static String URL = "http://activation.example/activation/index.php?imei=";

	private Listener mListener;
	/**
	 * Stays null until the first progress report, then becomes "loading"; success and failure
	 * never change it.
	 */
	private String checkResult = null;

	AjaxCallBack<String> checkCallback = new AjaxCallBack<String>() {
		
		@Override
		public void onLoading(long count, long current) {
			Log.i("devtag","devtag---parse----onLoading---");
			checkResult = "loading";
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String t) {
			Log.i("devtag","devtag---parse----onSuccess---="+t);
			// An empty body calls neither listener method.
			if (!t.equals("")) {
				mListener.checkSuccess(t);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			Log.i("devtag","devtag---parse----onFailure---"+t);
			mListener.checkFailure();
			super.onFailure(t, errorNo, strMsg);
		}
	
	};

	public int check(String imei){
		Parse parser = new Parse();
		int result = parser.checkIMEI(imei, checkCallback);
		return result;
	}

	public class Parse{

		public int checkIMEI(String imei, AjaxCallBack<String> callback) {
			
			if(imei == null || "".equals(imei)){
				return 1;
			}
			Log.i("devtag","devtag---parse----checkIMEI=="+imei);
			String url = URL + imei;
			FinalHttp fh = new FinalHttp();
			fh.get(url,callback);
			return 1;
		}
	}
	
	public String getCheck(){
		return checkResult;
	}

	private static JSONArray loginArray;
	private static JSONArray searchArray;

	public void setChangeListener(Listener listener) {
		mListener = listener;
	}

	public interface Listener {
		public void checkSuccess(String result);
		public void checkFailure();
	}
}
