/*
 * Sends notice requests to the server and reports each outcome through EventBus instead of a
 * return value. Every method follows the same path. If CommonUtil reports no network, it shows a
 * toast and posts a locally built response with result_code NETWORK_NOT_AVAILABLE. Otherwise it
 * gets NoticeInterface from the RequestBuilder singleton, packs its arguments into a map turned
 * into a request body, and enqueues the call. The callback posts the server body on success, or
 * the same local response marked REQUEST_FAILED on failure, always under the caller's tag, so a
 * screen must subscribe with that tag to see the result.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class NoticeRequest {

	/**
	 * Sends the timestamp under the key timestamp to ack_initial_get_list. The reply is typed as a
	 * raw BaseResponse with no payload class bound.
	 */
	public static void ack_initial_get_list(
			final Long timestamp,
			final String tag) {
		// Created before the network check so that both the offline branch and the failure
		// callback post this one object. It is final so the anonymous callback can capture it.
		final BaseResponse event = new BaseResponse<>();

		// When offline, the event is posted right here and no request is built or sent.
		if (!CommonUtil.isNetworkAvailable()) {
			CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
			event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
			EventBus.getDefault().post(event, tag);

		} else {
			RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
				@Override
				public void onSuccess(Call<BaseResponse> call,
									  Response<BaseResponse> response) {
					// The parsed body is forwarded unchanged, and the locally built event is left
					// unused on this path.
					EventBus.getDefault().post(response.body(), tag);
				}

				@Override
				public void onFail(Call<BaseResponse> call, Throwable t) {
					// Failure reuses the pre-built event, so subscribers tell it apart from a
					// server reply by its result_code.
					event.result_code = ResponseCode.REQUEST_FAILED;
					EventBus.getDefault().post(event, tag);
				}
			};

			// The interface is fetched from the singleton on every call rather than kept in this
			// class.
			RequestInterface.NoticeInterface noticeInterface =
				RequestBuilder.getInstance().build(RequestInterface.NoticeInterface.class);
			HashMap<String, Object> paraMap = new HashMap<>();
			paraMap.put("timestamp", timestamp);
			Call<BaseResponse> call =
				noticeInterface.ack_initial_get_list(
					RequestBuilder.getInstance().buildBody(paraMap));
			call.enqueue(cb);
		}
	}


	/**
	 * Requests one page of notices. sequence and page go under keys of the same names, so page 2
	 * is stored as Integer 2 beside the sequence string, and the reply is typed as
	 * ResponseBean.Notice.
	 */
	public static void get_list(
			final String sequence,
			final int page,
			final String tag) {
		final BaseResponse<ResponseBean.Notice> event = new BaseResponse<>();

		if (!CommonUtil.isNetworkAvailable()) {
			CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
			event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
			EventBus.getDefault().post(event, tag);

		} else {
			RequestCallBack<BaseResponse<ResponseBean.Notice>> cb = new RequestCallBack<BaseResponse<ResponseBean.Notice>>() {
				@Override
				public void onSuccess(Call<BaseResponse<ResponseBean.Notice>> call,
									  Response<BaseResponse<ResponseBean.Notice>> response) {
					EventBus.getDefault().post(response.body(), tag);
				}

				@Override
				public void onFail(Call<BaseResponse<ResponseBean.Notice>> call, Throwable t) {
					event.result_code = ResponseCode.REQUEST_FAILED;
					EventBus.getDefault().post(event, tag);
				}
			};

			RequestInterface.NoticeInterface noticeInterface =
				RequestBuilder.getInstance().build(RequestInterface.NoticeInterface.class);
			HashMap<String, Object> paraMap = new HashMap<>();
			paraMap.put("sequence", sequence);
			paraMap.put("page", page);
			Call<BaseResponse<ResponseBean.Notice>> call =
				noticeInterface.get_list(
					RequestBuilder.getInstance().buildBody(paraMap));
			call.enqueue(cb);
		}
	}


	/**
	 * Takes no arguments, so buildBody is given null instead of a map, and the reply is typed as
	 * NewNoticeNum.
	 */
	public static void get_new_num(final String tag) {
		final BaseResponse<ResponseBean.NewNoticeNum> event = new BaseResponse<>();

		if (!CommonUtil.isNetworkAvailable()) {
			CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
			event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
			EventBus.getDefault().post(event, tag);

		} else {
			RequestCallBack<BaseResponse<ResponseBean.NewNoticeNum>> cb = new RequestCallBack<BaseResponse<ResponseBean.NewNoticeNum>>() {
				@Override
				public void onSuccess(Call<BaseResponse<ResponseBean.NewNoticeNum>> call,
									  Response<BaseResponse<ResponseBean.NewNoticeNum>> response) {
					EventBus.getDefault().post(response.body(), tag);
				}

				@Override
				public void onFail(Call<BaseResponse<ResponseBean.NewNoticeNum>> call, Throwable t) {
					event.result_code = ResponseCode.REQUEST_FAILED;
					EventBus.getDefault().post(event, tag);
				}
			};

			RequestInterface.NoticeInterface noticeInterface =
					RequestBuilder.getInstance().build(RequestInterface.NoticeInterface.class);
			Call<BaseResponse<ResponseBean.NewNoticeNum>> call =
					noticeInterface.get_new_num(
							RequestBuilder.getInstance().buildBody(null));
			call.enqueue(cb);
		}
	}

	/**
	 * Sends notice_id under its own key to set_read, and the reply is typed as UnreadNum.
	 */
	public static void set_read(
			final Long notice_id,
			final String tag) {
		final BaseResponse<ResponseBean.UnreadNum> event = new BaseResponse<>();

		if (!CommonUtil.isNetworkAvailable()) {
			CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
			event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
			EventBus.getDefault().post(event, tag);

		} else {
			RequestCallBack<BaseResponse<ResponseBean.UnreadNum>> cb = new RequestCallBack<BaseResponse<ResponseBean.UnreadNum>>() {
				@Override
				public void onSuccess(Call<BaseResponse<ResponseBean.UnreadNum>> call,
									  Response<BaseResponse<ResponseBean.UnreadNum>> response) {
					EventBus.getDefault().post(response.body(), tag);
				}

				@Override
				public void onFail(Call<BaseResponse<ResponseBean.UnreadNum>> call, Throwable t) {
					event.result_code = ResponseCode.REQUEST_FAILED;
					EventBus.getDefault().post(event, tag);
				}
			};

			RequestInterface.NoticeInterface noticeInterface =
				RequestBuilder.getInstance().build(RequestInterface.NoticeInterface.class);
			HashMap<String, Object> paraMap = new HashMap<>();
			paraMap.put("notice_id", notice_id);
			Call<BaseResponse<ResponseBean.UnreadNum>> call =
				noticeInterface.set_read(
					RequestBuilder.getInstance().buildBody(paraMap));
			call.enqueue(cb);
		}
	}


	/**
	 * Same request shape as set_read, but keyed by timestamp instead of notice_id and sent to
	 * set_read_by_timestamp. A null timestamp goes into the map as is, since HashMap accepts null
	 * values.
	 */
	public static void set_read_by_timestamp(
			final Long timestamp,
			final String tag) {
		final BaseResponse<ResponseBean.UnreadNum> event = new BaseResponse<>();

		if (!CommonUtil.isNetworkAvailable()) {
			CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
			event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
			EventBus.getDefault().post(event, tag);

		} else {
			RequestCallBack<BaseResponse<ResponseBean.UnreadNum>> cb = new RequestCallBack<BaseResponse<ResponseBean.UnreadNum>>() {
				@Override
				public void onSuccess(Call<BaseResponse<ResponseBean.UnreadNum>> call,
									  Response<BaseResponse<ResponseBean.UnreadNum>> response) {
					EventBus.getDefault().post(response.body(), tag);
				}

				@Override
				public void onFail(Call<BaseResponse<ResponseBean.UnreadNum>> call, Throwable t) {
					event.result_code = ResponseCode.REQUEST_FAILED;
					EventBus.getDefault().post(event, tag);
				}
			};

			RequestInterface.NoticeInterface noticeInterface =
				RequestBuilder.getInstance().build(RequestInterface.NoticeInterface.class);
			HashMap<String, Object> paraMap = new HashMap<>();
			paraMap.put("timestamp", timestamp);
			Call<BaseResponse<ResponseBean.UnreadNum>> call =
				noticeInterface.set_read_by_timestamp(
					RequestBuilder.getInstance().buildBody(paraMap));
			call.enqueue(cb);
		}
	}

}
