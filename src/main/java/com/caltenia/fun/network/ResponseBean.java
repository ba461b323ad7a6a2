/*
 * Declares the data holders that server replies are read into, as static nested classes with
 * public fields and no behaviour beyond one toString. Reply types nest one another: a list reply
 * such as CompetitionList holds CompetitionInfo items, each wrapping a Summary that holds
 * AwardList entries, and the comment, notice and bill replies follow the same list-of-info shape.
 * The request helpers hand these to subscribers inside BaseResponse, as ShareRequest and
 * SmsRequest do with WxMatchResultConfig and LoginData. Boxed Long and object fields stay null
 * when a key is absent, while int, long, double and boolean fields fall back to 0 or false, so
 * null checks are needed only on the former.
 */
package com.caltenia.fun.network;

import com.google.gson.annotations.Expose;
import com.caltenia.fun.account.User;
import com.caltenia.fun.view.textloopswitch.TextEntity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ResponseBean {
    /**
     * Held in one static String shared across the whole process rather than in any reply; it
     * starts null, so readers must treat null as unset, and a write by any caller is seen by every
     * later reader.
     */
    public static String isRebindingWeiXin;//区分是否是重新绑定微信

    /**
     * Profile summary carrying the User with counts and two link strings; is_signed and sign_point
     * are a plain boolean and int, so a reply without them reads as not signed with zero points.
     */
    public static class MyFragmentInfo {
        public User user;
        public int point;
        public int not_started_match_num;
        public int finished_match_num;
        public int unopened_packet_num;
        public String app_store_url;
        public String help_url;
        public int sign_point;
        public boolean is_signed;

    }

    /**
     * Login result posted by SmsRequest.sms and wxLogin; uid and token_expire_time are boxed Long,
     * so they are null rather than 0 when the reply omits them and must be checked before
     * unboxing.
     */
    public static class LoginData {
        public Long uid;
        public String token;
        public Long token_expire_time;
        public String eid;
        public User user;
    }

    /**
     * 首页赛事列表
     */
    public static class CompetitionList {
        /**
         * Paged list reply: sequence, page and is_force_refresh come with each page of match_list,
         * and the same trio recurs in GetOwnApply, GetOwnPublish, GetOwnAward, BillDetail and the
         * other list replies below.
         */
        public String sequence;
        public int page;
        /**
         * server_timestamp and network_delay are boxed, so arithmetic on a reply that lacks them
         * throws NullPointerException on unboxing; the same pair appears in CompetitionDetail,
         * QuestionInfo, CheckSoonStart and OwnAllApplyInfo.
         */
        public Long server_timestamp;
        public Long network_delay;
        public ArrayList<CompetitionInfo> match_list;
        public boolean is_force_refresh;

    }

    public static class CompetitionInfo {
        public Summary summary;
        public boolean is_applyed;
        public boolean is_pinned;

        @Expose(serialize = false)
        public Long startTimestamp = 0L;
    }

    public static class CompetitionDetail {
        public Summary summary;
        public ArrayList<NoticeList> notice_list;
        public ArrayList<StatList> match_stat_list;
        public ArrayList<StatList> my_stat_list;
        public boolean is_applyed;
        public Long server_timestamp;
        public Long network_delay;
        public boolean has_match_record;
        public int apply_num;
        public int comment_num;
        public ArrayList<String> avatar_list;
        public boolean has_unopened_packet;
    }

    public static class OwnApplyMatchInfo {
        public Summary summary;
        /**
         * is_wait_start and is_over are ints here, while Summary.is_wait_start is a boolean, so
         * values from the two types cannot be assigned to each other without a conversion.
         */
        public int is_wait_start;
        public int is_over;

        @Expose(serialize = false)
        public Long startTimestamp = 0L;
    }

    /**
     * Match header held by CompetitionInfo, CompetitionDetail and OwnApplyMatchInfo; start_time
     * and create_time stay as the reply's strings, while match_id, count_down and promoter_id are
     * boxed Long and may be null.
     */
    public static class Summary {
        public Long match_id;
        public int type;
        public String match_sn;
        public String title;
        public String start_time;
        public int question_num;
        public ArrayList<AwardList> award_list;
        public String create_time;
        public String promoter_avatar;
        public String promoter_name;
        public int promoter_type;
        public String promoter_type_desp;
        public boolean is_wait_start;
        public int apply_progress;
        public boolean is_can_apply;
        public int apply_limit;
        public int apply_num;
        public Long count_down;
        public int animation_seconds;
        public String status_desp;
        public Long promoter_id;
        public String repos_name;
        public int repos_type;
        public String type_name;
        public boolean is_private;
        public boolean is_pinned;
        public int point;
    }

    public static class AwardList {
        public int type;
        public String value;
        public String name;
    }

    public static class NoticeList {
        public int id;
        public String content;
        public int type;
        public int order;
    }

    /**
     * Name/value pair, both strings, reused for the stat lists of CompetitionDetail,
     * CompetitionResult and DealBillDetail; value is kept as text and never parsed here.
     */
    public static class StatList {
        public String name;
        public String value;
    }

    public static class GetOwnApply {
        public String sequence;
        public int page;
        public Long server_timestamp;
        public Long network_delay;
        public ArrayList<OwnApplyMatchInfo> match_list;
        public boolean is_force_refresh;
    }

    public static class GetOwnPublish {
        public String sequence;
        public int page;
        public ArrayList<OwnApplyMatchInfo> match_list;
        public boolean is_force_refresh;
    }

    public static class GetMyHonor {
        public int honor;
    }

    public static class GetOwnAward {
        public String sequence;
        public int page;
        public ArrayList<GetOwnAwardInfo> award_list;
        public boolean is_force_refresh;
    }


    public static class GetOwnAwardInfo {
        public String type_desp;
        public int type;
        public Long id;
        public Long match_id;
        public String title;
        public String promoter_avatar;
        public String promoter_type_desp;
        public String promoter_name;
        public boolean is_opened;
        public String open_time;
        public String amt;
        public int status;
        public String status_desp;


    }

    public static class GetBankCard {
        public BankCardInfo bank_card;
    }

    public static class BankCardInfo {
        public int id;
        public int uid;
        public String name;
        public String identity;
        public String bank_name;
        public String card_type;
        public Long card_no;

    }

    public static class StartCompetition {
        public int index;
        public QuestionInfo question;
    }

    /**
     * One question as served in a match; start_count_down, duration and the timing pair are boxed
     * Long, and is_multi_choice is an int flag rather than a boolean.
     */
    public static class QuestionInfo {
        public String question_id;
        public int index;
        public String stem;
        public String type_desp;
        public ArrayList<OptionInfo> option_list;
        public Long start_count_down;
        public Long duration;
        public Long server_timestamp;
        public Long network_delay;
        public int is_multi_choice;
        public String category;
        public String answer;
    }

    public static class OptionInfo {
        public String id;
        public String value;
    }

    /**
     * question is an object reference and so is null when the reply carries none; the three
     * booleans read as false if their keys are absent.
     */
    public static class Next {
        public boolean is_expired;
        public boolean is_continue;
        public boolean is_end;
        public QuestionInfo question;
        public int index;
        public int answer_result;
        public int player_num;
    }

    public static class CompetitionResult {
        public int type;
        public String desp;
        public int rank;
        public String value;
        public int answer;
        public int unanswer;
        public String time;
        public boolean is_success;
        public boolean has_prize;
        public boolean has_packet;
        public ArrayList<StatList> stat_list;

    }

    public static class GetBalance {
        /**
         * Balance arrives as a binary double, unlike PreWithDraw.available_balance which is a
         * BigDecimal, so comparing or combining the two needs a conversion first.
         */
        public double balance;
        public int unopen_award_count;
    }

    /**
     * Every field, expiration included, is kept as the reply's string, so any expiry check must
     * parse it first.
     */
    public static class GetOssToken {
        public String security_token;
        public String access_key_id;
        public String access_key_secret;
        public String bucket;
        public String endpoint;
        public String expiration;
        public String callback;
        public String img_server;
    }

    public static class BillDetailInfo {
        public String type_desp;
        public String record_time;
        public String id;
        public String amt;
        public String status_desp;
        public int status;
        public boolean is_show_status;
    }

    public static class BillDetail {
        public String sequence;
        public int page;
        public ArrayList<BillDetailInfo> bill_list;
        public boolean is_force_refresh;
    }

    public static class Publish {
        public int need_pay;
        public String order_id;
    }

    public static class GenerateOrder {
        public String signature;
    }

    public static class WxOrderInfo {
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public Long timestamp;
        public String sign;
        public String package_value;
    }

    public static class Query {
        public boolean status;
    }

    public static class GetRedPacketInfo {
        public String total_packet;
        public String desp;
        public String value;
        public boolean has_packet;
        public String match_title;
        public String promoter_name;
        public String promoter_avatar;
        public String promoter_type_desp;
        public Long promoter_id;
        public int promoter_type;
    }

    public static class GetTimSignResult {
        public String userSig;
        public int expired;
    }

    public static class WxMatchResultConfig {
        public Config config;
    }

    public static class Config {
        public String img_url;
        public String desp;
        public int img_height;
        public int img_width;
        public String title;
        public String link;
    }

    public static class GetAwardRecordList {
        public String sequence;
        public int page;
        public ArrayList<GetAwardRecordListInfo> award_record_list;
        public boolean is_force_refresh;

    }

    public static class GetAwardRecordListInfo {
        public String rank;
        public boolean has_prize;
        public boolean has_packet;
        public String avatar;
        public String name;
        public String prize;
        public String packet;
        public String open_time;
        public String sum;
        /**
         * awardRank and passNum use camelCase names unlike the snake_case fields around them, and
         * the nested AwardRankInfo keeps rank as a String, while UserAwardRankInfo.rank is an int.
         */
        public AwardRankInfo awardRank;
        public String passNum;
        public String time;

    }


    public static class AwardRankInfo {
        public String rank;
        public String prize;
        public String time;

    }

    public static class Like {
        public int like_count;
    }

    public static class ConversationList {
        public ArrayList<AllCommentInfo> comment_list;

    }

    public static class AddComment {
        public AllCommentInfo comment;
    }

    public static class AllCommentInfo {
        public Long id;
        public Long from_uid;
        public String name;
        public String content;
        public String publish_time;
        public String avatar;
        public Long to_uid;
        public String to_name;
        public String to_avatar;
        public int floor;
        public int like_count;
        /**
         * is_liked, is_deleted and the three flag fields are ints rather than booleans, so an
         * absent key reads as 0.
         */
        public int is_liked;
        public int is_deleted;
        public int see_reply_flag;
        public int delete_flag;
        public int see_conversation_flag;
    }

    public static class AllCommentList {
        public String sequence;
        public int page;
        public ArrayList<AllCommentInfo> comment_list;
        public boolean is_force_refresh;
    }

    public static class HotCommentList {
        public ArrayList<AllCommentInfo> comment_list;

    }

    public static class ReportContent {
        public ArrayList<String> reason_list;
    }

    public static class EventTraceInfo {
        public Long match_id;
        public String title;
        public String action;
        public String desp;
        public String time;
        public ArrayList<AwardList> award_list;
        public String promoter_avatar;
        public String promoter_name;
        public String promoter_type_desp;
        public String type_name;
    }

    public static class PersonalEventTrace {
        public String sequence;
        public int page;
        public String avatar;
        public String name;
        public boolean is_force_refresh;
        public ArrayList<EventTraceInfo> timeline_event_list;
    }

    public static class HomePageData {
        public String name;
        public int sex;
        public String avatar;
        public String packet;
        public String award;
        public String match_count;
    }

    public static class AppPopularize {
        public String title;
        public String img;
        public String source;
        public String link;
        public int link_type;
        public String link_label;
    }

    public static class Commodity {
        public String title;
        public String sub_title;//标题下的小文本
        public String desp;
        public String img;
        public String source;
        public String link;
        public String link_label;
    }

    public static class ActImage {
        public String url;
        public int width;
        public int height;
    }

    public static class CheckSoonStart {
        public boolean has_soon_start;
        public String prompt;
        public Long jump_countdown;
        public Long match_id;
        public Long server_timestamp;
        public Long network_delay;
    }

    public static class CheckUpdate {
        public boolean has_new_version;
        public String v_content;
        public String v_url;
        public boolean force_update;
        public Long prompt_period_seconds;
    }

    public static class DealBillDetail {
        public String id;
        public String type_desp;
        public String amt;
        public String record_time;
        public String status_desp;
        public int status;
        public ArrayList<StatList> additional_list;
        public boolean is_show_status;
    }

    public static class PreWithDraw {
        public BigDecimal available_balance;
        public int today_available_balance;
        public int single_withdraw_min;
        public int day_withdraw_max;
    }

    public static class AwardRank {
        public int page;
        public String sequence;
        public boolean is_force_refresh;
        /**
         * Ranking entries are read straight into TextEntity, a type from the view package, so
         * changing that class's fields changes what this reply can bind.
         */
        public ArrayList<TextEntity> award_rank_list;
    }

    public static class SignedDays {
        public boolean yesterday;
        public boolean anteayer;
        public boolean now;
        public int signs;
        public int point_balance;
    }

    public static class UserAwardRank {
        public UserAwardRankInfo awardRank;
    }

    public static class UserAwardRankInfo {
        public int rank;
        public double amount;
        public Long uid;
        /**
         * The fields of UserAwardRankInfo bind to camelCase keys such as userName, unlike most
         * replies here.
         */
        public String userName;
        public String avatar;
    }

    public static class EditQuestion {
        public EditQuestionInfo question;
    }

    public static class EditQuestionInfo {
        /**
         * id is a primitive long, as in PointDetailInfo, unlike the boxed ids elsewhere, so a
         * missing key reads as 0 rather than null.
         */
        public long id;
        public String outId;

        public int level;

        /**
         * Builds a one-line dump of the three fields with outId in single quotes; for id 5, outId
         * "q7" and level 2 it returns EditQuestionInfo{id=5, outId='q7', level=2}, and a null
         * outId prints as 'null'.
         */
        @Override
        public String toString() {
            return "EditQuestionInfo{" +
                    "id=" + id +
                    ", outId='" + outId + '\'' +
                    ", level=" + level +
                    '}';
        }
    }

    public static class QuestionReposInfo {
        public String repos_name;
        public Long repos_id;
    }

    public static class QuestionRepos {
        public ArrayList<QuestionReposInfo> question_repos_list;
    }

    public static class PointDetailInfo {
        public long id;
        public String desp;
        public String amt;
        public String create_time;

    }

    public static class PointDetail {
        public String sequence;
        public int page;
        public ArrayList<PointDetailInfo> point_list;
        public boolean is_force_refresh;

    }

    public static class MyIntegral {
        public int point;
    }

    public static class PushData {
        public Long matchId;
        public String title;
    }

    public static class LocalRemindConfig {
        public int notify_switch;
        public int first_notify_seconds;
        public int second_notify_seconds;
        public String desp_format;
        public String title;
    }

    public static class UnreadNum {
        public int unread_num;
    }

    /**
     * Combines the unread count with a paged notice_list, so one reply refreshes both the count
     * and the list.
     */
    public static class Notice {
        public int unread_num;
        public String sequence;
        public int page;
        public ArrayList<NoticeInfo> notice_list;
        public boolean is_force_refresh;
    }

    public static class NoticeInfo {
        public Long id;
        public String title;
        public String desp;
        public Long timestamp;
        public String data1;
        public Long data0;
        public int is_read;
    }

    public static class NewNoticeNum {
        public int new_num;
    }

    public static class CommentDetail {
        public AllCommentInfo comment;
        public Long match_id;
    }

    public static class GetOwnAllApply {
        public ArrayList<OwnAllApplyInfo> match_list;
    }

    public static class OwnAllApplyInfo {
        public Long match_id;
        public String title;
        public Long start_timestamp;
        public Long server_timestamp;
        public Long network_delay;
    }

    public static class ApplyList {
        public String sequence;
        public int page;
        public ArrayList<ApplyListInfo> apply_list;
        public boolean is_force_refresh;
    }

    public static class ApplyListInfo {
        public Long uid;
        public String avatar;
        public String name;
        public String time;
    }

    /**
     * A set of questions under one title; QuestionListInfo reuses OptionInfo for its choices and,
     * unlike QuestionInfo, carries no ids or timing fields.
     */
    public static class Question {
        public String title;
        public ArrayList<QuestionListInfo> question_list;

    }

    public static class QuestionListInfo {
        public String stem;
        public int type;
        public ArrayList<OptionInfo> option_list;
        public String answer;
    }
}
