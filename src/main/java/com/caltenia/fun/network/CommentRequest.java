/*
 * Wraps the comment calls of RequestInterface.CommentInterface: hot and full comment lists, a
 * single comment, like, add, reply, delete, and conversation and reply threads. Every method
 * follows one sequence: prepare a failure event typed to the expected reply; when offline, show a
 * toast, post NETWORK_NOT_AVAILABLE and return; otherwise put the arguments into a HashMap keyed
 * by the server's field names, turn it into a body with RequestBuilder.buildBody and enqueue the
 * Retrofit call. Results arrive only as EventBus posts under the caller's tag, so the caller must
 * subscribe with that tag before calling.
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
 * Holds only static methods and no fields, so calls from different screens share nothing here
 * except the EventBus and whatever tag each passes.
 */
public class CommentRequest {


    /**
     * Requests the hot comments of one topic, sending only topic_id; the boxed Long goes into the
     * map as passed, so a null value reaches buildBody unchanged.
     */
    public static void get_hot_list(Long topic_id, final String tag) {
        // Built before the connectivity check so the offline branch and onFail share this one
        // instance; its data stays null, and a subscriber on the same tag receives either this or
        // the server's body.
        final BaseResponse<ResponseBean.HotCommentList> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            // Posted before the method returns and before any network work starts, so a listener
            // registered later for this tag never sees it.
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.HotCommentList>> cb = new RequestCallBack<BaseResponse<ResponseBean.HotCommentList>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.HotCommentList>> call, Response<BaseResponse<ResponseBean.HotCommentList>> response) {
                // The server's own BaseResponse is posted, not the prepared event, so its
                // result_code and result_msg come from the reply itself.
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.HotCommentList>> call, Throwable t) {
                // Only the code is set here; result_msg stays null, so a subscriber has no server
                // message to show for a failed request.
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        // The interface is requested from RequestBuilder on every call; this class caches nothing
        // between calls.
        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("topic_id", topic_id);

        Call<BaseResponse<ResponseBean.HotCommentList>> call = commentInterface.get_hot_list(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * Pages through all comments of a topic; for example get_list(5L, s, 2, tag) sends topic_id 5,
     * sequence s and page 2 in one body, with no check on either value.
     */
    public static void get_list(Long topic_id, String sequence, int page, final String tag) {
        final BaseResponse<ResponseBean.AllCommentList> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.AllCommentList>> cb = new RequestCallBack<BaseResponse<ResponseBean.AllCommentList>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.AllCommentList>> call, Response<BaseResponse<ResponseBean.AllCommentList>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.AllCommentList>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("topic_id", topic_id);
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);

        Call<BaseResponse<ResponseBean.AllCommentList>> call = commentInterface.get_list(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * Loads a single comment keyed only by comment_id; no topic_id is sent with this request.
     */
    public static void get(Long comment_id, final String tag) {
        final BaseResponse<ResponseBean.CommentDetail> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.CommentDetail>> cb = new RequestCallBack<BaseResponse<ResponseBean.CommentDetail>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.CommentDetail>> call, Response<BaseResponse<ResponseBean.CommentDetail>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.CommentDetail>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("comment_id", comment_id);

        Call<BaseResponse<ResponseBean.CommentDetail>> call = commentInterface.get(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Likes a comment identified by both topic_id and comment_id; the reply is posted typed as
     * ResponseBean.Like.
     */
    public static void like(Long topic_id, Long comment_id, final String tag) {
        final BaseResponse<ResponseBean.Like> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.Like>> cb = new RequestCallBack<BaseResponse<ResponseBean.Like>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.Like>> call, Response<BaseResponse<ResponseBean.Like>> response) {
                // No result_code check happens here, so the subscriber must call isSuccess before
                // reading data.
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.Like>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("topic_id", topic_id);
        paraMap.put("comment_id", comment_id);

        Call<BaseResponse<ResponseBean.Like>> call = commentInterface.like(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Adds a comment carrying topic_id and content; content goes out as given, with no empty or
     * length check in this method.
     */
    public static void add(Long topic_id, String content, final String tag) {
        final BaseResponse<ResponseBean.AddComment> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.AddComment>> cb = new RequestCallBack<BaseResponse<ResponseBean.AddComment>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.AddComment>> call, Response<BaseResponse<ResponseBean.AddComment>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.AddComment>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("topic_id", topic_id);
        paraMap.put("content", content);

        Call<BaseResponse<ResponseBean.AddComment>> call = commentInterface.add(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends topic_id, to_comment_id, to_uid and content. The reply uses the same
     * ResponseBean.AddComment type as add, so a subscriber that handles both can tell them apart
     * only by using distinct tags.
     */
    public static void reply(Long topic_id, Long to_comment_id, Long to_uid,
                             String content, final String tag) {
        final BaseResponse<ResponseBean.AddComment> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.AddComment>> cb = new RequestCallBack<BaseResponse<ResponseBean.AddComment>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.AddComment>> call, Response<BaseResponse<ResponseBean.AddComment>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.AddComment>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("topic_id", topic_id);
        paraMap.put("to_comment_id", to_comment_id);
        paraMap.put("to_uid", to_uid);
        paraMap.put("content", content);

        Call<BaseResponse<ResponseBean.AddComment>> call = commentInterface.reply(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    public static void delete(Long topic_id, Long comment_id, final String tag) {
        // The raw BaseResponse is used here, so the posted event has no typed data and subscribers
        // can read only result_code and result_msg.
        final BaseResponse event = new BaseResponse();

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

        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("topic_id", topic_id);
        paraMap.put("comment_id", comment_id);

        Call<BaseResponse> call = commentInterface.delete(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Loads a conversation for topic_id and comment_id; get_reply_list uses the same keys and the
     * same ConversationList type and differs only in the interface method it calls.
     */
    public static void get_conversation(Long topic_id, Long comment_id, final String tag) {
        final BaseResponse<ResponseBean.ConversationList> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.ConversationList>> cb = new RequestCallBack<BaseResponse<ResponseBean.ConversationList>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.ConversationList>> call, Response<BaseResponse<ResponseBean.ConversationList>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.ConversationList>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("topic_id", topic_id);
        paraMap.put("comment_id", comment_id);

        Call<BaseResponse<ResponseBean.ConversationList>> call = commentInterface.get_conversation(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * Sends the same four keys as reply, but through the interface's reply_in_conversation method,
     * while the posted type stays AddComment.
     */
    public static void reply_in_conversation(Long topic_id, Long to_comment_id, Long to_uid, String content, final String tag) {
        final BaseResponse<ResponseBean.AddComment> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.AddComment>> cb = new RequestCallBack<BaseResponse<ResponseBean.AddComment>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.AddComment>> call, Response<BaseResponse<ResponseBean.AddComment>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.AddComment>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("topic_id", topic_id);
        paraMap.put("to_comment_id", to_comment_id);
        paraMap.put("to_uid", to_uid);
        paraMap.put("content", content);

        Call<BaseResponse<ResponseBean.AddComment>> call = commentInterface.reply_in_conversation(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Loads replies for topic_id and comment_id as a ConversationList; if it shared a tag with
     * get_conversation, a subscriber could not tell the two replies apart by type.
     */
    public static void get_reply_list(Long topic_id, Long comment_id, final String tag) {
        final BaseResponse<ResponseBean.ConversationList> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.ConversationList>> cb = new RequestCallBack<BaseResponse<ResponseBean.ConversationList>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.ConversationList>> call, Response<BaseResponse<ResponseBean.ConversationList>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.ConversationList>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.CommentInterface commentInterface = RequestBuilder.getInstance().build(RequestInterface.CommentInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("topic_id", topic_id);
        paraMap.put("comment_id", comment_id);

        Call<BaseResponse<ResponseBean.ConversationList>> call = commentInterface.get_reply_list(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


}
