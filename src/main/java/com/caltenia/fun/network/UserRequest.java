/*
 * Wraps user-related server endpoints in static methods that report results through EventBus
 * instead of returning them. Each asynchronous method builds a local BaseResponse. When offline,
 * it shows a toast and posts that object with NETWORK_NOT_AVAILABLE. Otherwise it packs its
 * arguments into a map, turns the map into a body through RequestBuilder and enqueues the Retrofit
 * call with a RequestCallBack. onSuccess posts the response body and onFail posts the local object
 * marked REQUEST_FAILED, both under the caller's tag. Generic type arguments are erased at
 * runtime, so every post carries class BaseResponse and subscribers tell results apart by tag.
 * updatePushId alone runs synchronously and only logs.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.LogUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no fields; every method is static and each call creates its own event object and callback,
 * so two requests in flight never share a result object.
 */
public class UserRequest {
    /**
     * Requests one page of the user's apply records; sequence, page and type go into the request
     * unchanged under same-named keys, and the outcome reaches the caller only as an event posted
     * under tag, since the method returns nothing.
     */
    public static void getOwnApply(String sequence, int page,
                                   int type, final String tag) {

        // Created before the network check so that both the offline branch and onFail can post it;
        // it must be final because the anonymous callback captures it, and a new instance is made
        // on every call.
        final BaseResponse<ResponseBean.GetOwnApply> event = new BaseResponse<>();
        // Offline short-circuit: the toast, the NETWORK_NOT_AVAILABLE event and the return all
        // happen before any service, map or Call is built, so the subscriber still receives
        // exactly one event for this call.
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        // Declared with the full generic type so that onSuccess gets a typed Response; it has to
        // match the type returned by get_own_apply or the enqueue call will not compile.
        RequestCallBack<BaseResponse<ResponseBean.GetOwnApply>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.GetOwnApply>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetOwnApply>> call,
                                  Response<BaseResponse<ResponseBean.GetOwnApply>> response) {
                // Posts the object from response.body(), not the local event, so result_code and
                // payload come from the response itself; it is forwarded without inspecting its
                // code.
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetOwnApply>> call, Throwable t) {
                // Only result_code is set on the failure path; nothing else on the local event is
                // filled in, so subscribers should check result_code before reading any payload.
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        // The UserInterface service is fetched from the shared RequestBuilder on every call rather
        // than cached in this class.
        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        // Keys become the parameter names carried by the body; page and type are autoboxed to
        // Integer because the map holds Object values.
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);
        paraMap.put("type", type);
        Call<BaseResponse<ResponseBean.GetOwnApply>> call =
                userInterface.get_own_apply(RequestBuilder.getInstance().buildBody(paraMap));
        // enqueue returns at once and the callback runs later, so on this path the method returns
        // before any event is posted; only the offline path posts before returning.
        call.enqueue(cb);
    }

    /**
     * Same flow as getOwnApply but with no arguments besides tag.
     */
    public static void getMyHonor(final String tag) {

        final BaseResponse<ResponseBean.GetMyHonor> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.GetMyHonor>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.GetMyHonor>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetMyHonor>> call,
                                  Response<BaseResponse<ResponseBean.GetMyHonor>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetMyHonor>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        Call<BaseResponse<ResponseBean.GetMyHonor>> call =
                userInterface.get_honor(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }

    /**
     * Pages through award records with sequence and page only; unlike getOwnApply there is no type
     * key.
     */
    public static void getOwnAward(String sequence, int page, final String tag) {

        final BaseResponse<ResponseBean.GetOwnAward> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.GetOwnAward>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.GetOwnAward>> (){
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetOwnAward>> call,
                                  Response<BaseResponse<ResponseBean.GetOwnAward>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetOwnAward>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);
        // The callback's generic type and the return type of get_own_award must agree, which ties
        // the posted payload type to this endpoint.
        Call<BaseResponse<ResponseBean.GetOwnAward>> call =
                userInterface.get_own_award(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Identical in shape to getOwnAward: the same two paging keys, sent to get_own_publish, with
     * results typed GetOwnPublish.
     */
    public static void getOwnPublish(String sequence, int page, final String tag) {

        final BaseResponse<ResponseBean.GetOwnPublish> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.GetOwnPublish>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.GetOwnPublish>> (){
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetOwnPublish>> call,
                                  Response<BaseResponse<ResponseBean.GetOwnPublish>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetOwnPublish>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);
        Call<BaseResponse<ResponseBean.GetOwnPublish>> call =
                userInterface.get_own_publish(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }



    /**
     * Uses the raw BaseResponse type, so the posted event carries no typed payload; the subscriber
     * learns the outcome from result_code.
     */
    public static void setPayPassword(String pay_password, final String tag) {

        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        // The map receives CommonUtil.md5(pay_password, 32) rather than the text passed in, so
        // only the hashed form goes into the request body.
        paraMap.put("pay_password", CommonUtil.md5(pay_password,32));
        Call<BaseResponse> call =
                userInterface.set_pay_password(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Both the current and the new password pass through the same md5 call with 32, so only hashed
     * forms of both are sent; they are hashed independently and not compared here.
     */
    public static void amendPayPassword(String pay_password, String new_pay_password, final String tag) {

        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        paraMap.put("pay_password", CommonUtil.md5(pay_password,32));
        // Hashed exactly like the current password on the line above; changing the hash call on
        // one line but not the other would make the two values inconsistent.
        paraMap.put("new_pay_password", CommonUtil.md5(new_pay_password,32));
        Call<BaseResponse> call =
                userInterface.amend_pay_password(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * 更新真实姓名
     * @param real_name
     * @param tag
     */
    public static void set_real_name(String real_name, final String tag) {

        // real_name is sent as given, with no hashing or trimming, unlike the pay-password
        // methods.
        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        paraMap.put("real_name", real_name);
        Call<BaseResponse> call =
                userInterface.set_real_name(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends mobile, verify_code and is_confirmed as they are; nothing here checks the code's
     * format or the flag's value.
     */
    public static void bindMobile(String mobile, String verify_code, int is_confirmed,
                                  final String tag) {
        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface requestInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        paraMap.put("mobile", mobile);
        paraMap.put("verify_code", verify_code);
        // is_confirmed is an int flag forwarded unchanged; its meaning is left to the receiving
        // side.
        paraMap.put("is_confirmed", is_confirmed);
        Call<BaseResponse> call =
                requestInterface.bind_mobile(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Forwards code and is_confirmed unchanged; how the code is obtained is up to the caller.
     */
    public static void bindWeixin(String code, int is_confirmed, final String tag) {
        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface requestInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        // The key is the bare name code, so a caller must pass the value it wants bound, not a
        // wrapper or token object.
        paraMap.put("code", code);
        paraMap.put("is_confirmed", is_confirmed);
        Call<BaseResponse> call =
                requestInterface.bind_weixin(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * A no-argument request whose result is typed MyFragmentInfo; like the other null-body calls,
     * it differs from the map-based ones only in what reaches buildBody.
     */
    public static void get_mine_page_info(final String tag) {

        final BaseResponse<ResponseBean.MyFragmentInfo> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.MyFragmentInfo>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.MyFragmentInfo>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.MyFragmentInfo>> call,
                                  Response<BaseResponse<ResponseBean.MyFragmentInfo>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.MyFragmentInfo>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        Call<BaseResponse<ResponseBean.MyFragmentInfo>> call =
                userInterface.get_mine_page_info(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }

    /**
     * Fetches one award's details; the reply is typed GetRedPacketInfo even though the endpoint is
     * named for awards.
     */
    public static void get_own_award_detail(Long award_id, final String tag) {

        final BaseResponse<ResponseBean.GetRedPacketInfo> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.GetRedPacketInfo>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.GetRedPacketInfo>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetRedPacketInfo>> call,
                                  Response<BaseResponse<ResponseBean.GetRedPacketInfo>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetRedPacketInfo>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        // award_id is a boxed Long, and a null value is still stored because HashMap accepts null
        // values; what buildBody does with it is decided there.
        paraMap.put("award_id", award_id);

        Call<BaseResponse<ResponseBean.GetRedPacketInfo>> call =
                userInterface.get_own_award_detail(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Reports token with call.execute(), so it blocks whichever thread calls it for up to three
     * round trips. It skips the network check, shows no toast, takes no tag and posts no event;
     * its outcome shows only in the log.
     */
    public static void updatePushId(String token) {
        final int RETRY_NUM = 3;
        int count = 0;
        // count++ < RETRY_NUM compares before incrementing: the checks 0<3, 1<3 and 2<3 pass and
        // 3<3 stops the loop, so there are at most three attempts.
        while (count++ < RETRY_NUM) {
            try {
                RequestInterface.UserInterface userInterface =
                        RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);

                HashMap<String,Object> paraMap = new HashMap<>();
                paraMap.put("push_id", token);

                // A fresh Call is built on every attempt because a Retrofit Call can be executed
                // only once; the service and map are rebuilt along with it.
                Call<BaseResponse> call =
                        userInterface.report_push_id(RequestBuilder.getInstance().buildBody(paraMap));
                // If body() returns null, reading result_code on the next line throws
                // NullPointerException, which the catch below counts as one failed attempt.
                BaseResponse baseResponse = call.execute().body();
                LogUtil.d("updatePushId resultCode : "+baseResponse.result_code);
                // Only RESULT_OK ends the loop early; any other code uses up one attempt and
                // retries, and after the third attempt the method returns without signalling
                // anything.
                if (baseResponse.result_code == ResponseCode.RESULT_OK) {
                    break;
                }
            } catch (Exception e) {
                // Exceptions from building or executing the call are printed and swallowed rather
                // than rethrown, so the caller cannot tell success from failure.
                e.printStackTrace();
                continue;
            }
        }
    }

    /**
     * target_uid chooses whose home page is fetched; as with award_id, a null Long is still put
     * into the map.
     */
    public static void get_home_page_data(Long target_uid, final String tag) {

        final BaseResponse<ResponseBean.HomePageData> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.HomePageData>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.HomePageData>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.HomePageData>> call,
                                  Response<BaseResponse<ResponseBean.HomePageData>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.HomePageData>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        // The only parameter sent; the endpoint gets no paging keys, so the whole HomePageData
        // comes back in one response.
        paraMap.put("target_uid", target_uid);
        Call<BaseResponse<ResponseBean.HomePageData>> call =
                userInterface.get_home_page_data(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Combines the target user with the sequence and page pair used by getOwnApply and
     * getOwnAward, so all three keys are sent for every page requested.
     */
    public static void get_event_timeline(Long target_uid, String sequence, int page,
                                          final String tag) {
        final BaseResponse<ResponseBean.PersonalEventTrace> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.PersonalEventTrace>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.PersonalEventTrace>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.PersonalEventTrace>> call,
                                  Response<BaseResponse<ResponseBean.PersonalEventTrace>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.PersonalEventTrace>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        paraMap.put("target_uid", target_uid);
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);
        Call<BaseResponse<ResponseBean.PersonalEventTrace>> call =
                userInterface.get_event_timeline(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Unlike getOwnApply, it takes no paging or type arguments and sends a null parameter map,
     * returning GetOwnAllApply in one request.
     */
    public static void get_own_all_apply(final String tag) {

        final BaseResponse<ResponseBean.GetOwnAllApply> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.GetOwnAllApply>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.GetOwnAllApply>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetOwnAllApply>> call,
                                  Response<BaseResponse<ResponseBean.GetOwnAllApply>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetOwnAllApply>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        Call<BaseResponse<ResponseBean.GetOwnAllApply>> call =
                userInterface.get_own_all_apply(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }

    /**
     * verify_code is sent unhashed, unlike the pay passwords; the result is a plain BaseResponse,
     * so the subscriber reads only result_code.
     */
    public static void check_paypass_captcha(String verify_code, final String tag) {
        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String,Object> paraMap = new HashMap<>();
        paraMap.put("verify_code", verify_code);

        Call<BaseResponse> call =
                userInterface.check_paypass_captcha(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * A parameterless action with a plain BaseResponse result; calling it twice enqueues two
     * independent requests and posts two events under the same tag.
     */
    public static void sign(final String tag) {

        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);

        Call<BaseResponse> call =
                userInterface.sign(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }

    /**
     * Same shape as sign, aimed at the share endpoint; nothing here prevents repeated calls, and
     * each one produces its own event.
     */
    public static void share(final String tag) {

        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);

        Call<BaseResponse> call =
                userInterface.share(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }

    /**
     * Fetches SignedDays data with a null body; nothing in this class orders it relative to sign,
     * since each is a separately enqueued request.
     */
    public static void get_sign_days(final String tag) {

        final BaseResponse<ResponseBean.SignedDays> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()){
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.SignedDays>> cb;
        cb = new RequestCallBack<BaseResponse<ResponseBean.SignedDays>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.SignedDays>> call,
                                  Response<BaseResponse<ResponseBean.SignedDays>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.SignedDays>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.UserInterface userInterface =
                RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        Call<BaseResponse<ResponseBean.SignedDays>> call =
                userInterface.get_sign_days(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }
}
