package com.renrenia.dayshow.http;

import android.util.Log;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class APICallback implements Callback<APIResponse> {

	private static final String TAG = APICallback.class.getSimpleName();
	private OnResposeListener mOnResposeListener;
	private Integer tag;

	public APICallback(OnResposeListener onResposeListener, Integer tag) {
		this.mOnResposeListener = onResposeListener;
		this.tag = tag;
	}

	public void setOnResposeListener(OnResposeListener onResposeListener) {
		this.mOnResposeListener = onResposeListener;
	}

	@Override
	public void success(APIResponse response, Response response2) {
		String status = response.status;
		Log.e("JSON_BACK","返回数据 = " + new Gson().toJson(response));
		if (status.equals("0")) {
			mOnResposeListener.OnSuccessData(response, tag);
		} else {
			mOnResposeListener.OnErrorData(response.msg, tag);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		Log.e(TAG, "Error : " + error);

		mOnResposeListener.OnFailureData(error.getMessage(), tag);
	}

	public interface OnResposeListener {

		public void OnSuccessData(APIResponse response, Integer tag);

		public void OnErrorData(String message, Integer tag);

		public void OnFailureData(String message, Integer tag);

	}

}
