/*
 * Turns an HTTP response body into a FaceCode with Gson; subclasses supply the success and error
 * handling.
 */
package com.velvotec.httpcallback;

import com.velvotec.dto.FaceCode;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

public abstract class FaceCodeCallback extends Callback<FaceCode> {

	@Override
	public FaceCode parseNetworkResponse(Response response, int id) throws Exception {
		Gson gson = new Gson();
		// Reading the body consumes it, and malformed JSON throws to the caller.
		FaceCode faceCode = gson.fromJson(response.body().string(), FaceCode.class);
		return faceCode;
	}
}
