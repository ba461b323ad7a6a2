/*
 * Declares the Retrofit service interfaces used by the network layer, grouped by area into nested
 * interfaces. RequestBuilder turns each one into a working client through build(Class), as
 * ReportRequest does with ReportInterface. Every method shown is a POST whose only argument is a
 * HashMap sent as the request body, normally the map produced by RequestBuilder.buildBody. The
 * declared return type tells Retrofit what to parse the reply into: BaseResponse with a
 * ResponseBean type when the call returns data, or raw BaseResponse when only the result code
 * matters. Calls come back unstarted, so the caller must enqueue or execute them, and each Call
 * object can run only once.
 */
package com.caltenia.fun.network;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 功能：网络请求类interface集合
 */

public class RequestInterface {
    /**
     * Nested interfaces are implicitly static, so each can be passed to build as its own class
     * without an outer instance. Method names such as add, get and get_list repeat across
     * interfaces without clashing.
     */
    public interface FeedBackInterface {

        //意见反馈
        @POST("feedback/add")
        Call<BaseResponse> add(@Body HashMap<String, Object> paraMap);

    }

    /**
     * The reply is parsed into a BaseResponse carrying a CheckUpdate payload, so the caller reads
     * version details from the same envelope as the result code.
     */
    public interface VersionInterface {

        //检查最新版本
        @POST("version/check_update")
        Call<BaseResponse<ResponseBean.CheckUpdate>> check_update(@Body HashMap<String, Object> paraMap);

    }

    /**
     * Used by ReportRequest. The two reason-list calls return ReportContent, while the two report
     * calls use raw BaseResponse because only success or failure matters.
     */
    public interface ReportInterface {
        //获取举报竞赛原因列表
        @POST("report/get_match_reason_list")
        Call<BaseResponse<ResponseBean.ReportContent>> get_match_reason_list(@Body HashMap<String, Object> paraMap);

        //举报竞赛
        @POST("report/match")
        Call<BaseResponse> report_match(@Body HashMap<String, Object> paraMap);

        //获取举报话题原因列表
        @POST("report/get_comment_reason_list")
        Call<BaseResponse<ResponseBean.ReportContent>> get_comment_reason_list(@Body HashMap<String, Object> paraMap);

        //举报话题
        @POST("report/comment")
        Call<BaseResponse> report_comment(@Body HashMap<String, Object> paraMap);


    }

    /**
     * add, reply and reply_in_conversation all parse into AddComment, and get_conversation and
     * get_reply_list both parse into ConversationList. Changing either model therefore affects
     * several endpoints at once.
     */
    public interface CommentInterface {
        //增加话题
        @POST("comment/add")
        Call<BaseResponse<ResponseBean.AddComment>> add(@Body HashMap<String, Object> paraMap);

        //删除话题
        @POST("comment/delete")
        Call<BaseResponse> delete(@Body HashMap<String, Object> paraMap);

        //话题详情
        @POST("comment/get")
        Call<BaseResponse<ResponseBean.CommentDetail>> get(@Body HashMap<String, Object> paraMap);

        //获取答疑话题会话列表
        @POST("comment/get_conversation")
        Call<BaseResponse<ResponseBean.ConversationList>> get_conversation(@Body HashMap<String, Object> paraMap);

        //获取精彩话题列表
        @POST("comment/get_hot_list")
        Call<BaseResponse<ResponseBean.HotCommentList>> get_hot_list(@Body HashMap<String, Object> paraMap);

        //获取所有话题列表
        @POST("comment/get_list")
        Call<BaseResponse<ResponseBean.AllCommentList>> get_list(@Body HashMap<String, Object> paraMap);

        //获取回复列表
        @POST("comment/get_reply_list")
        Call<BaseResponse<ResponseBean.ConversationList>> get_reply_list(@Body HashMap<String, Object> paraMap);

        //话题点赞
        @POST("comment/like")
        Call<BaseResponse<ResponseBean.Like>> like(@Body HashMap<String, Object> paraMap);

        //回复话题
        @POST("comment/reply")
        Call<BaseResponse<ResponseBean.AddComment>> reply(@Body HashMap<String, Object> paraMap);

        //向答疑会话发一条新消息
        @POST("comment/reply_in_conversation")
        Call<BaseResponse<ResponseBean.AddComment>> reply_in_conversation(@Body HashMap<String, Object> paraMap);
    }


    /**
     * set_read and set_read_by_timestamp both return UnreadNum, so the caller can refresh the
     * unread count from either reply. ack_initial_get_list returns only a result code.
     */
    public interface NoticeInterface {

        /**
         * Paths have no leading slash, so Retrofit resolves them relative to the base URL. With a
         * base path ending in /api/, this call goes to /api/notice/get_list, whereas a leading
         * slash would drop the /api/ segment.
         */
        @POST("notice/get_list")
        Call<BaseResponse<ResponseBean.Notice>> get_list(@Body HashMap<String, Object> paraMap);

        @POST("notice/get_new_num")
        Call<BaseResponse<ResponseBean.NewNoticeNum>> get_new_num(@Body HashMap<String, Object> paraMap);

        @POST("notice/set_read")
        Call<BaseResponse<ResponseBean.UnreadNum>> set_read(@Body HashMap<String, Object> paraMap);

        //是否移除未读消息
        @POST("notice/set_read_by_timestamp")
        Call<BaseResponse<ResponseBean.UnreadNum>> set_read_by_timestamp(@Body HashMap<String, Object> paraMap);

        @POST("notice/ack_initial_get_list")
        Call<BaseResponse> ack_initial_get_list(@Body HashMap<String, Object> paraMap);

    }

    /**
     * Declared as an interface even though it has a single method, because Retrofit can only build
     * clients from interface types.
     */
    public interface ConfigInterface {
        @POST("config/get_match_notify_config")
        Call<BaseResponse<ResponseBean.LocalRemindConfig>> get_match_notify_config(@Body HashMap<String, Object> paraMap);
    }

    /**
     * PointInterface and AwardInterface each pair a single-record query with a list query, and
     * each of those calls has its own payload type.
     */
    public interface PointInterface {
        @POST("point/get")
        Call<BaseResponse<ResponseBean.MyIntegral>> get(@Body HashMap<String, Object> paraMap);

        @POST("point/get_list")
        Call<BaseResponse<ResponseBean.PointDetail>> get_list(@Body HashMap<String, Object> paraMap);

    }

    public interface AwardInterface {
        @POST("award/get_award_rank")
        Call<BaseResponse<ResponseBean.UserAwardRank>> get_award_rank(@Body HashMap<String, Object> paraMap);

        @POST("award/get_award_rank_list")
        Call<BaseResponse<ResponseBean.AwardRank>> get_award_rank_list(@Body HashMap<String, Object> paraMap);

    }

    public interface QuestionReposInterface {
        @POST("questionrepos/get_question_repos_list")
        Call<BaseResponse<ResponseBean.QuestionRepos>> get_question_repos_list(@Body HashMap<String, Object> paraMap);

    }


    /**
     * Write calls here, such as update_user_info, bind_mobile, sign and set_real_name, return raw
     * BaseResponse, so their outcome is read from the result code alone.
     */
    public interface UserInterface {


        @POST("user/get_home_page_data")
        Call<BaseResponse<ResponseBean.HomePageData>> get_home_page_data(@Body HashMap<String, Object> paraMap);

        @POST("user/update_user_info")
        Call<BaseResponse> update_user_info(@Body HashMap<String, Object> paraMap);

        @POST("user/report_push_id")
        Call<BaseResponse> report_push_id(@Body HashMap<String, Object> paraMap);

        @POST("user/bind_mobile")
        Call<BaseResponse> bind_mobile(@Body HashMap<String, Object> paraMap);

        @POST("user/bind_weixin")
        Call<BaseResponse> bind_weixin(@Body HashMap<String, Object> paraMap);

        @POST("user/get_sign_days")
        Call<BaseResponse<ResponseBean.SignedDays>> get_sign_days(@Body HashMap<String, Object> paraMap);

        @POST("user/sign")
        Call<BaseResponse> sign(@Body HashMap<String, Object> paraMap);

        @POST("user/get_mine_page_info")
        Call<BaseResponse<ResponseBean.MyFragmentInfo>> get_mine_page_info(@Body HashMap<String, Object> paraMap);

        @POST("user/set_pay_password")
        Call<BaseResponse> set_pay_password(@Body HashMap<String, Object> paraMap);

        @POST("user/change_pay_password")
        Call<BaseResponse> amend_pay_password(@Body HashMap<String, Object> paraMap);

        @POST("user/check_paypass_captcha")
        Call<BaseResponse> check_paypass_captcha(@Body HashMap<String, Object> paraMap);

        @POST("user/get_honor")
        Call<BaseResponse<ResponseBean.GetMyHonor>> get_honor(@Body HashMap<String, Object> paraMap);

        @POST("user/get_own_all_apply")
        Call<BaseResponse<ResponseBean.GetOwnAllApply>> get_own_all_apply(@Body HashMap<String, Object> paraMap);

        @POST("user/get_own_apply")
        Call<BaseResponse<ResponseBean.GetOwnApply>> get_own_apply(@Body HashMap<String, Object> paraMap);

        @POST("user/get_own_award")
        Call<BaseResponse<ResponseBean.GetOwnAward>> get_own_award(@Body HashMap<String, Object> paraMap);

        /**
         * Shares GetRedPacketInfo with MatchInterface.open_packet and pre_open_packet, so a change
         * to that model affects all three endpoints.
         */
        @POST("user/get_own_award_detail")
        Call<BaseResponse<ResponseBean.GetRedPacketInfo>> get_own_award_detail(@Body HashMap<String, Object> paraMap);

        @POST("user/set_real_name")
        Call<BaseResponse> set_real_name(@Body HashMap<String, Object> paraMap);

        @POST("user/get_own_publish")
        Call<BaseResponse<ResponseBean.GetOwnPublish>> get_own_publish(@Body HashMap<String, Object> paraMap);

        @POST("user/share")
        Call<BaseResponse> share(@Body HashMap<String, Object> paraMap);

        @POST("user/get_event_timeline")
        Call<BaseResponse<ResponseBean.PersonalEventTrace>> get_event_timeline(@Body HashMap<String, Object> paraMap);


    }

    public interface UploadInterface {
        /**
         * The accredit prefix differs from the interface name. The path, not the interface
         * grouping, decides which endpoint is hit.
         */
        @POST("accredit/get_oss_token")
        Call<BaseResponse<ResponseBean.GetOssToken>> get_oss_token(@Body HashMap<String, Object> paraMap);
    }

    /**
     * Calls that move money or bind data (bind_bank_card, withdraw, withdraw_to_weixin, pay)
     * return raw BaseResponse. Read calls return typed payloads such as GetBalance, BillDetail and
     * DealBillDetail.
     */
    public interface WalletInterface {


        @POST("wallet/pre_withdraw")
        Call<BaseResponse<ResponseBean.PreWithDraw>> pre_withdraw(@Body HashMap<String, Object> paraMap);

        @POST("wallet/bind_bank_card")
        Call<BaseResponse> bind_bank_card(@Body HashMap<String, Object> paraMap);

        @POST("wallet/get_bank_card")
        Call<BaseResponse<ResponseBean.GetBankCard>> get_bank_card(@Body HashMap<String, Object> paraMap);

        @POST("wallet/get_balance")
        Call<BaseResponse<ResponseBean.GetBalance>> get_balance(@Body HashMap<String, Object> paraMap);

        @POST("wallet/withdraw")
        Call<BaseResponse> withdraw(@Body HashMap<String, Object> paraMap);

        @POST("wallet/withdraw_to_weixin")
        Call<BaseResponse> withdraw_to_weixin(@Body HashMap<String, Object> paraMap);

        @POST("wallet/pay")
        Call<BaseResponse> pay(@Body HashMap<String, Object> paraMap);

        /**
         * This call sits in WalletInterface but posts under order/, so interface groups do not
         * always match the server's path prefixes.
         */
        @POST("order/is_payed")
        Call<BaseResponse> is_payed(@Body HashMap<String, Object> paraMap);

        @POST("wallet/bill_list")
        Call<BaseResponse<ResponseBean.BillDetail>> bill_list(@Body HashMap<String, Object> paraMap);

        @POST("wallet/bill_detail")
        Call<BaseResponse<ResponseBean.DealBillDetail>> bill_detail(@Body HashMap<String, Object> paraMap);

    }

    public interface TimInterface {

        @POST("tim/signature")
        Call<BaseResponse<ResponseBean.GetTimSignResult>> get_signature(@Body HashMap<String, Object> paraMap);

    }

    /**
     * All three login channels parse into the same LoginData payload, while checkStatus returns
     * only a result code.
     */
    public interface LoginInterface {

        @POST("login/weibo")
        Call<BaseResponse<ResponseBean.LoginData>> weibo(@Body HashMap<String, Object> paraMap);

        @POST("login/weixin")
        Call<BaseResponse<ResponseBean.LoginData>> weixin(@Body HashMap<String, Object> paraMap);

        @POST("login/sms")
        Call<BaseResponse<ResponseBean.LoginData>> sms(@Body HashMap<String, Object> paraMap);

        @POST("login/check_status")
        Call<BaseResponse> checkStatus(@Body HashMap<String, Object> paraMap);

    }

    /**
     * Each send call returns raw BaseResponse, so the caller learns only whether the server
     * accepted the request.
     */
    public interface SmsInterface {


        @POST("sms/send_bind_mobile")
        Call<BaseResponse> send_bind_mobile(@Body HashMap<String, Object> paraMap);

        @POST("sms/send_login_code")
        Call<BaseResponse> send_login_code(@Body HashMap<String, Object> paraMap);

        @POST("sms/send_reset_paypass_code")
        Call<BaseResponse> send_reset_paypass_code(@Body HashMap<String, Object> paraMap);

    }

    /**
     * Several method names differ from their paths: apply_competition posts to match/apply,
     * competition_result to match/result, get_competition_detail to match/get,
     * get_competition_list to match/get_list and start_competition to match/start.
     */
    public interface MatchInterface {

        @POST("match/apply")
        Call<BaseResponse> apply_competition(@Body HashMap<String, Object> paraMap);

        @POST("match/check_soon_start")
        Call<BaseResponse<ResponseBean.CheckSoonStart>> check_soon_start(@Body HashMap<String, Object> paraMap);

        @POST("match/result")
        Call<BaseResponse<ResponseBean.CompetitionResult>> competition_result(@Body HashMap<String, Object> paraMap);

        @POST("match/edit_question")
        Call<BaseResponse<ResponseBean.EditQuestion>> edit_question(@Body HashMap<String, Object> paraMap);

        @POST("match/get_apply_list")
        Call<BaseResponse<ResponseBean.ApplyList>> get_apply_list(@Body HashMap<String, Object> paraMap);

        @POST("match/get_award_record")
        Call<BaseResponse<ResponseBean.GetAwardRecordListInfo>> get_award_record(@Body HashMap<String, Object> paraMap);

        @POST("match/get_award_record_list")
        Call<BaseResponse<ResponseBean.GetAwardRecordList>> get_award_record_list(@Body HashMap<String, Object> paraMap);

        @POST("match/get")
        Call<BaseResponse<ResponseBean.CompetitionDetail>> get_competition_detail(@Body HashMap<String, Object> paraMap);

        @POST("match/get_list")
        Call<BaseResponse<ResponseBean.CompetitionList>> get_competition_list(@Body HashMap<String, Object> paraMap);

        @POST("match/get_match_question_list")
        Call<BaseResponse<ResponseBean.Question>> get_match_question_list(@Body HashMap<String, Object> paraMap);

        /**
         * Parses into the same CompetitionList model as get_competition_list, so a change to that
         * model affects both endpoints.
         */
        @POST("match/get_special_list")
        Call<BaseResponse<ResponseBean.CompetitionList>> get_special_list(@Body HashMap<String, Object> paraMap);

        @POST("match/next")
        Call<BaseResponse<ResponseBean.Next>> next(@Body HashMap<String, Object> paraMap);

        @POST("match/open_packet")
        Call<BaseResponse<ResponseBean.GetRedPacketInfo>> open_packet(@Body HashMap<String, Object> paraMap);

        @POST("match/pre_open_packet")
        Call<BaseResponse<ResponseBean.GetRedPacketInfo>> pre_open_packet(@Body HashMap<String, Object> paraMap);

        @POST("match/start")
        Call<BaseResponse<ResponseBean.StartCompetition>> start_competition(@Body HashMap<String, Object> paraMap);

        /**
         * Returns raw BaseResponse, so whether the password was accepted is read from the result
         * code only.
         */
        @POST("match/verify_password")
        Call<BaseResponse> verify_password(@Body HashMap<String, Object> paraMap);


    }


    /**
     * All three share calls parse into WxMatchResultConfig, so a field added for one endpoint must
     * also suit the other two.
     */
    public interface ShareInterface {

        //同竞赛生结果分享
        @POST("share/get_wx_match_result_config")
        Call<BaseResponse<ResponseBean.WxMatchResultConfig>> get_wx_match_result_config(@Body HashMap<String, Object> paraMap);

        //发起竞赛前分享
        @POST("share/get_wx_recommend_config")
        Call<BaseResponse<ResponseBean.WxMatchResultConfig>> get_wx_recommend_config(@Body HashMap<String, Object> paraMap);

        //发起竞赛后分享
        @POST("share/get_wx_match_config")
        Call<BaseResponse<ResponseBean.WxMatchResultConfig>> get_wx_match_config(@Body HashMap<String, Object> paraMap);
    }

    /**
     * Besides the two publish calls, this interface holds order creation and status queries under
     * the alipay/ and wxpay/ paths. The two generate_order calls return different payload types
     * (GenerateOrder and WxOrderInfo), while both queries return Query.
     */
    public interface PersonalMatchInterface {
        @POST("personalmatch/publish")
        Call<BaseResponse<ResponseBean.Publish>> publish_personal_competition(@Body HashMap<String, Object> paraMap);

        @POST("personalmatch/publish_anytime")
        Call<BaseResponse<ResponseBean.Publish>> publish_anytime(@Body HashMap<String, Object> paraMap);

        @POST("alipay/generate_order")
        Call<BaseResponse<ResponseBean.GenerateOrder>> generate_order(@Body HashMap<String, Object> paraMap);

        @POST("alipay/query")
        Call<BaseResponse<ResponseBean.Query>> alipay_query(@Body HashMap<String, Object> paraMap);

        @POST("wxpay/generate_order")
        Call<BaseResponse<ResponseBean.WxOrderInfo>> wx_generate_order(@Body HashMap<String, Object> paraMap);

        /**
         * The plain name query belongs to the wxpay path, not alipay, so choose the method by its
         * path when calling.
         */
        @POST("wxpay/query")
        Call<BaseResponse<ResponseBean.Query>> query(@Body HashMap<String, Object> paraMap);


    }

}
