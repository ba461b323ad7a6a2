// Stand-in for the app's API server (see ApiServer): daily sign-in and points (user/get_sign_days, user/sign,
// point/*), the wallet (wallet/get_balance, bill_list, bill_detail, pre_withdraw, withdraw_to_weixin, bind_bank_card)
// and the pay password (user/set_pay_password, change_pay_password, check_paypass_captcha,
// sms/send_reset_paypass_code). Balance, points, pay password and sign-in days live in the shared Model.Wallet,
// bound bank cards in State.bankCards.
package apistub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WalletApi {
    static final int ERR_BALANCE_NOT_ENOUGH = 103;
    static final int ERR_NO_PAY_PASSWORD = 204;
    static final int ERR_PAY_PASSWORD_WRONG = 10406;
    static final int ERR_NO_MOBILE = 10129;
    static final String WITHDRAW_WEIXIN = "提现到微信";

    /** A bank card bound by wallet/bind_bank_card. */
    public static class BankCard {
        public long uid;
        public String name;
        public String identity;
        public String bank_name;
        public String card_type;
        public long card_no;
    }

    static void register(ApiServer s) {
        State st = s.state();
        Model m = st.model;
        Set<Long> resetVerified = new HashSet<>();        // users whose reset code was just checked

        s.route("user/get_sign_days", r -> {
            Model.Wallet w = m.wallet(r.requireUser().uid);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("anteayer", w.sign_days.contains(day(-2)));
            d.put("yesterday", w.sign_days.contains(day(-1)));
            d.put("now", w.sign_days.contains(day(0)));
            d.put("signs", w.sign_days.size());
            d.put("point_balance", w.points);
            return d;
        });
        s.route("user/sign", r -> {
            State.User u = r.requireUser();
            Model.Wallet w = m.wallet(u.uid);
            if (w.sign_days.contains(day(0))) throw new ApiError(ApiError.ERR_DEFAULT, "今天已经签到过了，明天再来吧");
            w.sign_days.add(day(0));
            addPoints(st, u.uid, st.seed.get("sign_point").getAsInt(), "每日签到");
            return null;
        });
        s.route("point/get", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("point", m.wallet(r.requireUser().uid).points);
            return d;
        });
        s.route("point/get_list", r -> {
            long uid = r.requireUser().uid;
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = m.points.size() - 1; i >= 0; i--) {
                Model.PointRecord p = m.points.get(i);
                if (p.uid != uid) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", p.id);
                row.put("desp", p.desp);
                row.put("amt", (p.amt > 0 ? "+" : "") + p.amt);
                row.put("create_time", Model.time(p.create_millis));
                list.add(row);
            }
            return Model.page(list, r, "point_list");
        });

        s.route("wallet/get_balance", r -> {
            long uid = r.requireUser().uid;
            int unopened = 0;
            for (Model.Award a : m.awards.values()) {
                if (a.uid == uid && !a.opened) unopened++;
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("balance", money(m.wallet(uid).balance).doubleValue());
            d.put("unopen_award_count", unopened);
            return d;
        });
        s.route("wallet/bill_list", r -> {
            long uid = r.requireUser().uid;
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = m.bills.size() - 1; i >= 0; i--) {
                if (m.bills.get(i).uid == uid) list.add(bill(m.bills.get(i)));
            }
            return Model.page(list, r, "bill_list");
        });
        s.route("wallet/bill_detail", r -> {
            long uid = r.requireUser().uid;
            String id = r.needStr("bill_id");
            for (Model.Bill b : m.bills) {
                if (b.uid != uid || !String.valueOf(b.id).equals(id)) continue;
                Map<String, Object> d = bill(b);
                List<Map<String, String>> rows = new ArrayList<>();
                rows.add(row("类型", b.type_desp));
                if (!b.status_desp.isEmpty()) rows.add(row("状态", b.status_desp));
                for (String[] a : b.additional) rows.add(row(a[0], a[1]));
                rows.add(row("账单号", String.valueOf(b.id)));
                d.put("additional_list", rows);
                return d;
            }
            throw new ApiError(ApiError.ERR_DEFAULT, "账单不存在");
        });

        s.route("wallet/pre_withdraw", r -> {
            long uid = r.requireUser().uid;
            Model.Wallet w = m.wallet(uid);
            if (w.pay_password_md5.isEmpty()) throw new ApiError(ERR_NO_PAY_PASSWORD, "请先设置支付密码");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("available_balance", money(w.balance));
            d.put("today_available_balance", (int) Math.floor(todayLeft(st, uid)));
            d.put("single_withdraw_min", limit(st, "single_withdraw_min"));
            d.put("day_withdraw_max", limit(st, "day_withdraw_max"));
            return d;
        });
        s.route("wallet/withdraw_to_weixin", r -> {
            State.User u = r.requireUser();
            checkPayPassword(m.wallet(u.uid), r.needStr("pay_password"));
            if (!u.is_weixin_binded) throw new ApiError(ApiError.ERR_DEFAULT, "请先绑定微信");
            withdraw(st, u.uid, r);
            return null;
        });
        s.route("wallet/bind_bank_card", r -> {
            State.User u = r.requireUser();
            BankCard c = new BankCard();
            c.uid = u.uid;
            c.name = r.needStr("name");
            c.bank_name = r.needStr("bank_name");
            c.card_type = r.needStr("card_type");
            c.identity = r.needStr("identity");
            String no = r.needStr("card_no");
            try {
                c.card_no = Long.parseLong(no);
            } catch (NumberFormatException e) {
                throw new ApiError(ApiError.ERR_DEFAULT, "请输入正确的银行卡号");
            }
            st.bankCards.put(u.uid, c);
            return null;
        });

        s.route("user/set_pay_password", r -> {
            State.User u = r.requireUser();
            Model.Wallet w = m.wallet(u.uid);
            if (!w.pay_password_md5.isEmpty() && !resetVerified.remove(u.uid)) {
                throw new ApiError(ApiError.ERR_DEFAULT, "已设置过支付密码，请修改支付密码");
            }
            w.pay_password_md5 = passwordMd5(r, "pay_password");
            u.is_pay_password_setted = true;
            return null;
        });
        s.route("user/change_pay_password", r -> {
            State.User u = r.requireUser();
            Model.Wallet w = m.wallet(u.uid);
            checkPayPassword(w, r.needStr("pay_password"));
            w.pay_password_md5 = passwordMd5(r, "new_pay_password");
            return null;
        });
        s.route("sms/send_reset_paypass_code", r -> {
            State.User u = r.requireUser();
            if (u.mobile.isEmpty()) throw new ApiError(ERR_NO_MOBILE, "请先绑定手机号");
            st.newSmsCode(u.mobile, State.SMS_RESET);
            return null;
        });
        s.route("user/check_paypass_captcha", r -> {
            State.User u = r.requireUser();
            if (u.mobile.isEmpty() || !st.useSmsCode(u.mobile, State.SMS_RESET, r.str("verify_code", "").trim())) {
                throw new ApiError(ApiError.ERR_VERIFY_CODE, "验证码错误");
            }
            resetVerified.add(u.uid);
            return null;
        });
    }

    /** adds a points ledger line and credits (or debits) the user's points */
    static void addPoints(State st, long uid, int amt, String desp) {
        Model.PointRecord p = new Model.PointRecord();
        p.id = st.nextId();
        p.uid = uid;
        p.amt = amt;
        p.desp = desp;
        st.model.points.add(p);
        st.model.wallet(uid).points += amt;
    }

    /** checks "amt" against the limits, the balance and today's remaining amount, debits it and records a bill */
    private static void withdraw(State st, long uid, ApiRequest r) throws ApiError {
        Model.Wallet w = st.model.wallet(uid);
        double amt = money(r.json("amt") == null ? 0 : r.json("amt").getAsDouble()).doubleValue();
        int min = limit(st, "single_withdraw_min");
        if (amt <= 0 || amt < min) throw new ApiError(ApiError.ERR_DEFAULT, "单次提现金额不能少于" + min + "元");
        if (amt > money(w.balance).doubleValue()) throw new ApiError(ERR_BALANCE_NOT_ENOUGH, "余额不足");
        if (amt > todayLeft(st, uid)) throw new ApiError(ApiError.ERR_DEFAULT, "超出今日可提现金额");
        w.balance = money(w.balance - amt).doubleValue();
        Model.Bill b = new Model.Bill();
        b.id = st.nextId();
        b.uid = uid;
        b.type_desp = WITHDRAW_WEIXIN;
        b.amt = -amt;
        b.status = 1;
        b.status_desp = "处理中";
        b.additional.add(new String[]{"提现到", "微信"});
        st.model.bills.add(b);
    }

    /** what the user may still withdraw today: the day's maximum less today's withdrawals, at most the balance */
    private static double todayLeft(State st, long uid) {
        double done = 0;
        String today = day(0);
        for (Model.Bill b : st.model.bills) {
            if (b.uid == uid && WITHDRAW_WEIXIN.equals(b.type_desp)
                    && Model.time(b.record_millis).startsWith(today)) done -= b.amt;
        }
        return Math.max(0, Math.min(money(st.model.wallet(uid).balance).doubleValue(), limit(st, "day_withdraw_max") - done));
    }

    private static void checkPayPassword(Model.Wallet w, String md5) throws ApiError {
        if (w.pay_password_md5.isEmpty()) throw new ApiError(ERR_NO_PAY_PASSWORD, "请先设置支付密码");
        if (!w.pay_password_md5.equalsIgnoreCase(md5)) throw new ApiError(ERR_PAY_PASSWORD_WRONG, "支付密码错误");
    }

    /** a password param: the md5 (32 hex digits) of the password */
    private static String passwordMd5(ApiRequest r, String name) throws ApiError {
        String md5 = r.needStr(name);
        if (!md5.matches("[0-9a-fA-F]{32}")) throw new ApiError(ApiError.ERR_DEFAULT, "支付密码格式错误");
        return md5.toLowerCase(Locale.ROOT);
    }

    /** the seed's withdraw limit (whole yuan) */
    private static int limit(State st, String name) {
        return st.seed.getAsJsonObject("withdraw").get(name).getAsInt();
    }

    /** BillDetailInfo (and the head of DealBillDetail): amt as "+1.00" / "-1.00" */
    private static Map<String, Object> bill(Model.Bill b) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", String.valueOf(b.id));
        d.put("type_desp", b.type_desp);
        d.put("amt", (b.amt >= 0 ? "+" : "-") + money(Math.abs(b.amt)).toPlainString());
        d.put("record_time", Model.time(b.record_millis));
        d.put("status", b.status);
        d.put("status_desp", b.status_desp);
        d.put("is_show_status", !b.status_desp.isEmpty());
        return d;
    }

    private static Map<String, String> row(String name, String value) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("name", name);
        d.put("value", value);
        return d;
    }

    static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    /** yyyy-MM-dd of today + offset days */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }
}
