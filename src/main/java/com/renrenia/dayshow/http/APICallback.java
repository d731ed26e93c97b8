/*
 * Retrofit callback that logs each response and sends it to a listener, along with the caller's
 * integer tag. A status of "0" counts as success, any other status is a server-side error carrying
 * msg, and transport or parse failures arrive through failure.
 */
package com.renrenia.dayshow.http;

import android.util.Log;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class APICallback implements Callback<APIResponse> {

	private static final String TAG = APICallback.class.getSimpleName();
	private OnResponseListener mOnResponseListener;
	/**
	 * Returned untouched in every listener call, so one listener can tell apart several requests
	 * in flight.
	 */
	private Integer tag;

	public APICallback(OnResponseListener onResponseListener, Integer tag) {
		this.mOnResponseListener = onResponseListener;
		this.tag = tag;
	}

	/**
	 * Replaces the listener for any response still pending; it must be non-null when a response
	 * arrives.
	 */
	public void setOnResponseListener(OnResponseListener onResponseListener) {
		this.mOnResponseListener = onResponseListener;
	}

	@Override
	public void success(APIResponse response, Response response2) {
		// status must be non-null, or equals throws before any listener method runs.
		String status = response.status;
		Log.e("JSON_BACK","返回数据 = " + new Gson().toJson(response));
		// Only the exact string "0" succeeds; "00" or " 0" are sent to OnErrorData.
		if (status.equals("0")) {
			mOnResponseListener.OnSuccessData(response, tag);
		} else {
			mOnResponseListener.OnErrorData(response.msg, tag);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		Log.e(TAG, "Error : " + error);

		// getMessage can be null, and the listener receives it as is.
		mOnResponseListener.OnFailureData(error.getMessage(), tag);
	}

	/**
	 * Exactly one of these three methods runs per callback.
	 */
	public interface OnResponseListener {

		public void OnSuccessData(APIResponse response, Integer tag);

		public void OnErrorData(String message, Integer tag);

		public void OnFailureData(String message, Integer tag);

	}

}
