/*
 * Fetches a MyIntegral reply and a paged PointDetail list, each reported through EventBus under
 * the caller's tag. Both methods check connectivity and post a NETWORK_NOT_AVAILABLE response when
 * offline. Otherwise they enqueue a PointInterface call whose callback posts the server body on
 * success, or the pre-built response marked REQUEST_FAILED on failure.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class PointRequest {

	/**
	 * Takes no parameters, so buildBody receives null and the call goes to PointInterface.get.
	 */
	public static void get_point(final String tag) {
		// Captured by the callback below, so the failure path marks and posts this same object.
		final BaseResponse<ResponseBean.MyIntegral> event = new BaseResponse<>();

		if (!CommonUtil.isNetworkAvailable()) {
			CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
			event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
			EventBus.getDefault().post(event, tag);

		} else {
			RequestCallBack<BaseResponse<ResponseBean.MyIntegral>> cb = new RequestCallBack<BaseResponse<ResponseBean.MyIntegral>>() {
				@Override
				public void onSuccess(Call<BaseResponse<ResponseBean.MyIntegral>> call,
									  Response<BaseResponse<ResponseBean.MyIntegral>> response) {
					EventBus.getDefault().post(response.body(), tag);
				}

				@Override
				public void onFail(Call<BaseResponse<ResponseBean.MyIntegral>> call, Throwable t) {
					event.result_code = ResponseCode.REQUEST_FAILED;
					EventBus.getDefault().post(event, tag);
				}
			};

			RequestInterface.PointInterface pointInterface =
				RequestBuilder.getInstance().build(RequestInterface.PointInterface.class);
			Call<BaseResponse<ResponseBean.MyIntegral>> call =
				pointInterface.get(
					RequestBuilder.getInstance().buildBody(null));
			call.enqueue(cb);
		}
	}


	/**
	 * Pages the same way as the notice list: sequence and page are sent under those keys, so page
	 * 3 puts Integer 3 under page.
	 */
	public static void get_list(
			final String sequence,
			final int page,
			final String tag) {
		// One object serves both the offline post and the failure callback.
		final BaseResponse<ResponseBean.PointDetail> event = new BaseResponse<>();

		if (!CommonUtil.isNetworkAvailable()) {
			CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
			event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
			EventBus.getDefault().post(event, tag);

		} else {
			RequestCallBack<BaseResponse<ResponseBean.PointDetail>> cb = new RequestCallBack<BaseResponse<ResponseBean.PointDetail>>() {
				@Override
				public void onSuccess(Call<BaseResponse<ResponseBean.PointDetail>> call,
									  Response<BaseResponse<ResponseBean.PointDetail>> response) {
					EventBus.getDefault().post(response.body(), tag);
				}

				@Override
				public void onFail(Call<BaseResponse<ResponseBean.PointDetail>> call, Throwable t) {
					event.result_code = ResponseCode.REQUEST_FAILED;
					EventBus.getDefault().post(event, tag);
				}
			};

			RequestInterface.PointInterface pointInterface =
				RequestBuilder.getInstance().build(RequestInterface.PointInterface.class);
			HashMap<String, Object> paraMap = new HashMap<>();
			paraMap.put("sequence", sequence);
			paraMap.put("page", page);
			Call<BaseResponse<ResponseBean.PointDetail>> call =
				pointInterface.get_list(
					RequestBuilder.getInstance().buildBody(paraMap));
			call.enqueue(cb);
		}
	}

}
