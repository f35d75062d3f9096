/*
 * Turns an HTTP response body into a PortraitCompareDTO with Gson, leaving the success and error
 * handling to subclasses.
 */
package com.velvotec.httpcallback;

import com.velvotec.dto.PortraitCompareDTO;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

public abstract class PortraitCompareCallback extends Callback<PortraitCompareDTO> {

	@Override
	public PortraitCompareDTO parseNetworkResponse(Response response, int id) throws Exception {
		Gson gson = new Gson();
		// A body that Gson cannot map to the DTO throws out of this method.
		return gson.fromJson(response.body().string(), PortraitCompareDTO.class);
	}
}
