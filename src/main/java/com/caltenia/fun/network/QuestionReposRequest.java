/*
 * Requests the QuestionRepos list in one call and reports the outcome through EventBus under the
 * caller's tag. With no network it shows a toast and posts a NETWORK_NOT_AVAILABLE response.
 * Otherwise it enqueues a QuestionReposInterface call and posts the server reply on success, or
 * the same pre-built response marked REQUEST_FAILED on failure.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class QuestionReposRequest {

    public static void get_question_repos_list(final String tag) {
        // Final so the anonymous callback can capture and mark it; it is not posted on success.
        final BaseResponse<ResponseBean.QuestionRepos> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);

        } else {
            RequestCallBack<BaseResponse<ResponseBean.QuestionRepos>> cb = new RequestCallBack<BaseResponse<ResponseBean.QuestionRepos>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.QuestionRepos>> call,
                                      Response<BaseResponse<ResponseBean.QuestionRepos>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.QuestionRepos>> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };

            RequestInterface.QuestionReposInterface questionReposInterface =
                    RequestBuilder.getInstance().build(RequestInterface.QuestionReposInterface.class);
            Call<BaseResponse<ResponseBean.QuestionRepos>> call =
                    questionReposInterface.get_question_repos_list(
                            RequestBuilder.getInstance().buildBody(null));
            call.enqueue(cb);
        }
    }
}
