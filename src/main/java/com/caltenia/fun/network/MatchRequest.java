/*
 * Exposes each match-related server call as a static void method that reports its outcome only by
 * posting to the EventBus under the caller's tag. Each method follows the same path: if
 * CommonUtil.isNetworkAvailable() is false it calls CommonUtil.showToast, sets result_code to
 * NETWORK_NOT_AVAILABLE on a fresh BaseResponse, posts it and stops. Otherwise it builds a
 * RequestCallBack, gets a MatchInterface from the RequestBuilder singleton, packs the arguments
 * into a HashMap, turns the map into a body with buildBody and enqueues the call. A subscriber
 * must be registered for the tag before the call, or the reply is posted with nobody listening.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Has no fields, so calls share no state here. Two calls made with the same tag post to the same
 * subscribers, which cannot tell the replies apart by tag. Because type arguments are erased at
 * runtime, the offline and failure events from every method are plain BaseResponse objects, so the
 * tag is what separates the results of different methods.
 */
public class MatchRequest {

    /**
     * Sends sequence, page and type and replies with BaseResponse<CompetitionList>. For example,
     * getCompetitionList(s, 2, 1, "list") builds the map {sequence=s, page=2, type=1}. The reply
     * goes to subscribers of "list". getSpecialList takes the same arguments and uses the same
     * reply type, but calls a different endpoint.
     */
    public static void getCompetitionList(final String sequence,final int page, final int type, final  String tag) {
        // Created before the connectivity check so that the offline branch and onFail can fill the
        // same object. It is final so the anonymous callback can capture it. Only result_code is
        // ever set on it; its other fields keep whatever BaseResponse initialises them to.
        final BaseResponse<ResponseBean.CompetitionList> event = new BaseResponse<>();
        // The check runs before any Retrofit object is built, so an offline call creates no
        // request. Subscribers receiving NETWORK_NOT_AVAILABLE get it after the toast has already
        // been requested.
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            // Without this return, the call would still be enqueued after the offline event, and
            // the subscriber could receive a second event for the same request.
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.CompetitionList>> cb = new RequestCallBack<BaseResponse<ResponseBean.CompetitionList>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.CompetitionList>> call, Response<BaseResponse<ResponseBean.CompetitionList>> response) {
                // Posts the body Retrofit handed over, not the local event. On this path,
                // result_code and any payload come from what the server sent.
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.CompetitionList>> call, Throwable t) {
                // Sets the code on the event captured from the enclosing call. Each call creates
                // its own event, so concurrent failures from different calls don't overwrite each
                // other's code.
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        // A MatchInterface is requested from RequestBuilder on every call; this class keeps no
        // reference to it between calls.
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        // The keys are the parameter names the endpoint receives, so renaming a key changes the
        // request. The primitive page and type are autoboxed to Integer when put.
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);
        paraMap.put("type", type);

        Call<BaseResponse<ResponseBean.CompetitionList>> call = matchInterface.get_competition_list(RequestBuilder.getInstance().buildBody(paraMap));
        // enqueue is asynchronous under Retrofit, so on the online path the method returns before
        // anything is posted. The offline path, by contrast, posts synchronously before the method
        // returns.
        call.enqueue(cb);
    }

    /**
     * Sends one match_id and replies with BaseResponse<CompetitionDetail>. match_id is a boxed
     * Long and HashMap accepts null values, so a null id reaches buildBody unchanged.
     */
    public static  void getCompetitionDetail(final Long match_id, final String tag) {
        final BaseResponse<ResponseBean.CompetitionDetail> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.CompetitionDetail>> cb = new RequestCallBack<BaseResponse<ResponseBean.CompetitionDetail>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.CompetitionDetail>> call, Response<BaseResponse<ResponseBean.CompetitionDetail>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.CompetitionDetail>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);

        Call<BaseResponse<ResponseBean.CompetitionDetail>> call = matchInterface.get_competition_detail(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Replies with a raw BaseResponse, so a subscriber gets no typed payload from this method.
     * Unlike most methods here, match_id and password are not final: the callback does not capture
     * them.
     */
    public static  void applyCompetition(Long match_id,String password, final String tag) {
        // The raw type is declared to match the raw RequestCallBack and Call below.
        final BaseResponse event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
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
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);
        // The map never holds the password argument itself, only the result of
        // CommonUtil.md5(password, 32). verify_password builds the same two-key map.
        paraMap.put("password", CommonUtil.md5(password,32));


        Call<BaseResponse> call = matchInterface.apply_competition(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends one match_id and replies with BaseResponse<StartCompetition>. Its shape is the same as
     * getCompetitionDetail, apart from the endpoint and the reply type.
     */
    public static  void startCompetition(Long match_id,final String tag) {
        final BaseResponse<ResponseBean.StartCompetition> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.StartCompetition>> cb = new RequestCallBack<BaseResponse<ResponseBean.StartCompetition>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.StartCompetition>> call, Response<BaseResponse<ResponseBean.StartCompetition>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.StartCompetition>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);

        Call<BaseResponse<ResponseBean.StartCompetition>> call = matchInterface.start_competition(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends match_id, index, question_id and answer together in one body and replies with
     * BaseResponse<Next>.
     */
    public static void  next(Long match_id,int index,String question_id,String answer, final String tag) {
        final BaseResponse<ResponseBean.Next> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.Next>> cb = new RequestCallBack<BaseResponse<ResponseBean.Next>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.Next>> call, Response<BaseResponse<ResponseBean.Next>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.Next>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // index is autoboxed to Integer. question_id and answer are strings put unchanged, so a
        // null for either reaches buildBody as a null map value.
        paraMap.put("match_id", match_id);
        paraMap.put("index", index);
        paraMap.put("question_id", question_id);
        paraMap.put("answer", answer);
        Call<BaseResponse<ResponseBean.Next>> call = matchInterface.next(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends one match_id and replies with BaseResponse<CompetitionResult>.
     */
    public static void competitionResult(Long match_id,final  String tag){
        final BaseResponse<ResponseBean.CompetitionResult> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.CompetitionResult>> cb = new RequestCallBack<BaseResponse<ResponseBean.CompetitionResult>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.CompetitionResult>> call, Response<BaseResponse<ResponseBean.CompetitionResult>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.CompetitionResult>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);

        Call<BaseResponse<ResponseBean.CompetitionResult>> call = matchInterface.competition_result(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends one match_id and replies with BaseResponse<GetRedPacketInfo>. preOpenPacket builds the
     * identical body and expects the same reply type, differing only in the endpoint it calls. A
     * subscriber on a shared tag therefore cannot tell the two replies apart by type, so the two
     * calls need different tags to be told apart.
     */
    public static  void openPacket(final Long match_id,final String tag) {
        final BaseResponse<ResponseBean.GetRedPacketInfo> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.GetRedPacketInfo>> cb = new RequestCallBack<BaseResponse<ResponseBean.GetRedPacketInfo>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetRedPacketInfo>> call, Response<BaseResponse<ResponseBean.GetRedPacketInfo>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetRedPacketInfo>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);
        // The map holds just match_id, so the body differs from preOpenPacket's only in which
        // endpoint receives it.
        Call<BaseResponse<ResponseBean.GetRedPacketInfo>> call = matchInterface.open_packet(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Same arguments and reply type as openPacket, but sent through pre_open_packet. Here match_id
     * is not final, since the callback does not use it.
     */
    public static  void preOpenPacket(Long match_id,final String tag) {
        final BaseResponse<ResponseBean.GetRedPacketInfo> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.GetRedPacketInfo>> cb = new RequestCallBack<BaseResponse<ResponseBean.GetRedPacketInfo>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetRedPacketInfo>> call, Response<BaseResponse<ResponseBean.GetRedPacketInfo>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetRedPacketInfo>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);
        Call<BaseResponse<ResponseBean.GetRedPacketInfo>> call = matchInterface.pre_open_packet(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * Sends match_id, sequence and page and replies with BaseResponse<GetAwardRecordList>.
     * get_award_record, by contrast, sends match_id alone and expects GetAwardRecordListInfo.
     */
    public static  void getAwardRecordList(final Long match_id,final String sequence,final int page,final String tag) {
        final BaseResponse<ResponseBean.GetAwardRecordList> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.GetAwardRecordList>> cb = new RequestCallBack<BaseResponse<ResponseBean.GetAwardRecordList>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetAwardRecordList>> call, Response<BaseResponse<ResponseBean.GetAwardRecordList>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetAwardRecordList>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // Three keys, so for a given match the page and sequence values choose what the server
        // returns.
        paraMap.put("match_id", match_id);
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);
        Call<BaseResponse<ResponseBean.GetAwardRecordList>> call = matchInterface.get_award_record_list(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Takes no request arguments and replies with BaseResponse<CheckSoonStart>. The tag is the
     * only input.
     */
    public static  void checkSoonStart(final String tag) {
        final BaseResponse<ResponseBean.CheckSoonStart> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.CheckSoonStart>> cb = new RequestCallBack<BaseResponse<ResponseBean.CheckSoonStart>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.CheckSoonStart>> call, Response<BaseResponse<ResponseBean.CheckSoonStart>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.CheckSoonStart>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        // No map is built; null is passed straight to buildBody, so the body for this endpoint
        // depends on how buildBody handles a null map.
        Call<BaseResponse<ResponseBean.CheckSoonStart>> call = matchInterface.check_soon_start(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }

    /**
     * Takes the same arguments as getCompetitionList, builds the same three-key map and replies
     * with the same CompetitionList type, but calls get_special_list. When both run on one tag,
     * their replies arrive indistinguishable by type.
     */
    public static  void getSpecialList(final String sequence,final int page, final int type, final  String tag) {
        final BaseResponse<ResponseBean.CompetitionList> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.CompetitionList>> cb = new RequestCallBack<BaseResponse<ResponseBean.CompetitionList>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.CompetitionList>> call, Response<BaseResponse<ResponseBean.CompetitionList>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.CompetitionList>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);
        paraMap.put("type", type);

        Call<BaseResponse<ResponseBean.CompetitionList>> call = matchInterface.get_special_list(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends sequence, page and match_id and replies with BaseResponse<ApplyList>. The order of the
     * arguments differs from getAwardRecordList, which takes match_id first.
     */
    public static  void getApplyList(final String sequence,final int page, final Long match_id, final  String tag) {
        final BaseResponse<ResponseBean.ApplyList> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.ApplyList>> cb = new RequestCallBack<BaseResponse<ResponseBean.ApplyList>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.ApplyList>> call, Response<BaseResponse<ResponseBean.ApplyList>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.ApplyList>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);
        // match_id is a boxed Long here, so a null id is put into the map as a null value.
        paraMap.put("match_id", match_id);

        Call<BaseResponse<ResponseBean.ApplyList>> call = matchInterface.get_apply_list(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends a full question definition of ten values in one body and replies with
     * BaseResponse<EditQuestion>. question_id is a primitive long, so it can't be null, unlike the
     * boxed ids in most other methods.
     */
    public static void edit_question(long question_id,String stem,int time,boolean is_single,String option_a,String option_b,
                                     String option_c,String option_d,String option_e,String answer,final String tag) {
        final BaseResponse<ResponseBean.EditQuestion> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.EditQuestion>> cb = new RequestCallBack<BaseResponse<ResponseBean.EditQuestion>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.EditQuestion>> call, Response<BaseResponse<ResponseBean.EditQuestion>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.EditQuestion>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        // Every option key is put even when its string is null, so the map has ten entries on
        // every call. Whether null options are omitted from the body is decided by buildBody.
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("question_id", question_id);
        paraMap.put("stem", stem);
        paraMap.put("time", time);
        // The boolean is autoboxed to Boolean, and time is autoboxed to Integer.
        paraMap.put("is_single", is_single);
        paraMap.put("option_a", option_a);
        paraMap.put("option_b", option_b);
        paraMap.put("option_c", option_c);
        paraMap.put("option_d", option_d);
        paraMap.put("option_e", option_e);
        paraMap.put("answer", answer);
        Call<BaseResponse<ResponseBean.EditQuestion>> call = matchInterface.edit_question(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Builds the same two-key map as applyCompetition, with the password passed through
     * CommonUtil.md5(password, 32), but calls verify_password. It also replies with a raw
     * BaseResponse. match_id is a primitive long here, so a null id can't be passed.
     */
    public static  void verify_password(long match_id,String password, final String tag) {
        final BaseResponse event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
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
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);
        // As in applyCompetition, only the md5 result is put in the map, so both endpoints receive
        // the password in the same form.
        paraMap.put("password", CommonUtil.md5(password,32));

        Call<BaseResponse> call = matchInterface.verify_password(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends one match_id and replies with BaseResponse<GetAwardRecordListInfo>. It uses no paging,
     * unlike getAwardRecordList.
     */
    public static  void get_award_record(long match_id, final String tag) {
        final BaseResponse<ResponseBean.GetAwardRecordListInfo> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.GetAwardRecordListInfo>> cb = new RequestCallBack<BaseResponse<ResponseBean.GetAwardRecordListInfo>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.GetAwardRecordListInfo>> call, Response<BaseResponse<ResponseBean.GetAwardRecordListInfo>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.GetAwardRecordListInfo>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);

        Call<BaseResponse<ResponseBean.GetAwardRecordListInfo>> call = matchInterface.get_award_record(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends one match_id and replies with BaseResponse<Question>. Its primitive long id means the
     * map entry can't be null.
     */
    public static  void get_match_question_list(long match_id, final String tag) {
        final BaseResponse<ResponseBean.Question> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.Question>> cb = new RequestCallBack<BaseResponse<ResponseBean.Question>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.Question>> call, Response<BaseResponse<ResponseBean.Question>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.Question>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.MatchInterface matchInterface = RequestBuilder.getInstance().build(RequestInterface.MatchInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);

        Call<BaseResponse<ResponseBean.Question>> call = matchInterface.get_match_question_list(RequestBuilder.getInstance().buildBody(paraMap));
        // As in every method here, the method returns once the call is queued; the result, or
        // REQUEST_FAILED from onFail, arrives later on the tag.
        call.enqueue(cb);
    }

}
