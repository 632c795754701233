// Stand-in for the maker's unpublished operator-server ("boss") client library AND the operator
// server behind it. It answers in-process: each request is worked out from its arguments, from the
// server's data file and from its own store, and the reply is posted to the main looper, as a
// network reply would arrive, through the TelephonyListener set on this client.
//
// Data file: JSON, default stubs/operator-server.json (relative to the working directory); the
// system property "operator.server.data" or setDataFile(path) names another one. It is read again
// on every request. Keys:
//   users      phone number -> {userid (default: the phone number), nickname, operator, brand,
//              attribution, postpayflag, sessionExpired (true: every request of that user gets
//              100011, forced log-off), friends [{phone, nickname, relatype}]}
//   tokens     login token -> phone number (loginByToken)
//   subAccountSmsCode  fixed code sent to a friend number ("" or absent: a random 6-digit code)
//   smsQuery   operator -> {number, code}: the SMS query number and text
//   rechargeUrl  recharge page address, "{phone}" replaced by the card's number
//   nightTime  night-mode time "hh:mm~hh:mm"
//   relations  [{relatype, reladesc, isdefault}]
//   json       business type -> JSON reply body (1052 campaigns, 1054 points, 1056 mall address,
//              1057 exchange tasks)
// Friend numbers added, renamed and unbound, nicknames, main-card info, sent codes and uploads are
// kept in memory in this class (shared by all clients) until setDataFile is called.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.guardstationlib.boss.cmcc.data.AccountInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.AttributionAndOperatorInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.SmsInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyAccountInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyFlow;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyJsonFormatData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyPhoneInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyRechargeURL;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonySendSubSmsCodeData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonySmsInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonySubAccount;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyUnBindSubAccount;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyUserRelationShip;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyUserRelationShipList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelephonyClient {
    public static final String DATA_FILE_PROPERTY = "operator.server.data";
    public static final String DEFAULT_DATA_FILE = "stubs/operator-server.json";

    /** Forced log-off: the user's session has ended on the server. */
    public static final int ERROR_SESSION_EXPIRED = 100011;
    /** The server has no data for the request. */
    public static final int ERROR_NO_DATA = 200001;
    /** The uploaded SMS holds no flow figures. */
    public static final int ERROR_SMS_NOT_PARSED = 202001;
    /** The code typed for a friend number is not the one sent to it. */
    public static final int ERROR_WRONG_SMS_CODE = 202504;

    private static final String TAG = "TelephonyClient";

    private static String dataFile;
    private static final AtomicLong requestIds = new AtomicLong(1);
    private static final Map<String, String> nickNames = new LinkedHashMap<String, String>();
    private static final Map<String, String[]> mainCards = new LinkedHashMap<String, String[]>();
    private static final Map<String, Map<String, AccountInfo>> friends = new LinkedHashMap<String, Map<String, AccountInfo>>();
    private static final Map<String, String> sentCodes = new LinkedHashMap<String, String>();
    private static final List<String> uploads = new ArrayList<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TelephonyListener listener;

    public TelephonyClient(Context context) {
    }

    public void setListener(TelephonyListener listener) {
        this.listener = listener;
    }

    /** Names the data file (null: the system property or the default) and empties the store. */
    public static synchronized void setDataFile(String path) {
        dataFile = path;
        nickNames.clear();
        mainCards.clear();
        friends.clear();
        sentCodes.clear();
        uploads.clear();
    }

    /** The code last sent to a friend number for a main user, or null. */
    public static synchronized String getSentCode(String userId, String phone) {
        return sentCodes.get(userId + ":" + phone);
    }

    /** SMS texts and error reports uploaded so far. */
    public static synchronized List<String> getUploads() {
        return new ArrayList<String>(uploads);
    }

    /** The data file's contents (an empty object when it can't be read). */
    private static synchronized JSONObject data() {
        return RequestDispatcher.readJson(new File(dataFile != null ? dataFile : System.getProperty(DATA_FILE_PROPERTY, DEFAULT_DATA_FILE)));
    }

    public void queryRechargeUrl(String accIndex, String userId, String sid, String subUserId, String channel) {
        if (expired(userId, 1033)) {
            return;
        }
        String url = data().optString("rechargeUrl", "");
        if (TextUtils.isEmpty(url)) {
            reply(1033, ERROR_NO_DATA, null);
            return;
        }
        String phone = phoneOf(TextUtils.isEmpty(subUserId) ? userId : subUserId);
        TelephonyRechargeURL result = new TelephonyRechargeURL();
        result.setDesc("\u83b7\u53d6\u5145\u503c\u5730\u5740\u6210\u529f");
        result.setURL(url.replace("{phone}", phone == null ? "" : phone));
        reply(1033, 0, result);
    }

    public void sendSmsAnalysisFeedback(String accIndex, String userId, String sid, String attribution,
            String operator, String servicePlan, String reqBody, String respBody, String reqAddress,
            String respAddress, String time, String errorType, String queryType) {
        if (expired(userId, 1037)) {
            return;
        }
        synchronized (TelephonyClient.class) {
            uploads.add("feedback " + userId + " " + attribution + " " + operator + " " + servicePlan + " error="
                    + errorType + " query=" + queryType + " " + time + " " + reqAddress + ":" + reqBody + " / "
                    + respAddress + ":" + respBody);
        }
        TelephonyData result = new TelephonyData();
        result.setDesc("\u53cd\u9988\u6210\u529f");
        reply(1037, 0, result);
    }

    public void querySmsInfo(String accIndex, String userId, String sid, String subUserId, String msgType,
            String brand, String operator) {
        if (expired(userId, 1032)) {
            return;
        }
        JSONObject entry = operatorEntry(data().optJSONObject("smsQuery"), operator);
        if (entry == null) {
            reply(1032, ERROR_NO_DATA, null);
            return;
        }
        SmsInfo info = new SmsInfo();
        info.setUserid(userId);
        info.setReqphone(entry.optString("number"));
        info.setMsgcontent(entry.optString("code"));
        TelephonySmsInfo result = new TelephonySmsInfo();
        result.setDesc("\u83b7\u53d6\u67e5\u8be2\u77ed\u4fe1\u6210\u529f");
        result.getSmsInfoList().add(info);
        reply(1032, 0, result);
    }

    public void queryCampaign(String accIndex, String userId, String sid) {
        replyJson(1052);
    }

    /**
     * Uploads the operator's reply SMS (several joined by "==example=="); the server reads the
     * flow figures out of it. Returns the request id that the reply carries.
     */
    public long sendFlowOrder(String accIndex, String userId, String sid, String msgcontent, String reqphone,
            String respphone) {
        long requestId = requestIds.getAndIncrement();
        if (expired(userId, 1021)) {
            return requestId;
        }
        synchronized (TelephonyClient.class) {
            uploads.add("sms " + userId + " " + respphone + ":" + msgcontent);
        }
        String text = msgcontent == null ? "" : msgcontent;
        Double total = findMb(text, "(?:\u5171\u6709|\u5171\u8ba1|\u603b\u91cf|\u603b\u5171|\u603b\u8ba1|\u5171)");
        Double used = findMb(text, "(?:\u5df2\u4f7f\u7528|\u5df2\u7528|\u4f7f\u7528\u4e86|\u5df2\u6d88\u8d39)");
        Double left = findMb(text, "(?:\u5269\u4f59|\u8fd8\u5269|\u53ef\u7528|\u4f59\u91cf)");
        Double out = findMb(text, "\u8d85\u51fa");
        if (used == null && left == null && total == null) {
            reply(1021, ERROR_SMS_NOT_PARSED, null);
            return requestId;
        }
        TelephonyFlow flow = new TelephonyFlow();
        flow.setRequestId(requestId);
        flow.setDesc("\u6d41\u91cf\u67e5\u8be2\u6210\u529f");
        flow.setTotalFlow(total == null ? "" : mb(total));
        flow.setUsedFlow(used == null ? "" : mb(used));
        flow.setLeftFlow(left == null ? "" : mb(left));
        flow.setOutusedflow(out == null ? "-1" : mb(out));
        reply(1021, 0, flow);
        return requestId;
    }

    public void fetchNightModeTime(String accIndex, String userId, String sid) {
        String nightTime = data().optString("nightTime", "");
        if (TextUtils.isEmpty(nightTime)) {
            reply(1062, ERROR_NO_DATA, null);
            return;
        }
        try {
            JSONObject json = new JSONObject().put("retcode", "000000").put("desc", "")
                    .put("biz", new JSONObject().put("nighttime", nightTime));
            reply(1062, 0, jsonData(1062, json));
        } catch (JSONException e) {
            reply(1062, ERROR_NO_DATA, null);
        }
    }

    public void queryUserPoints(String accIndex, String userId, String sid) {
        if (!expired(userId, 1054)) {
            replyJson(1054);
        }
    }

    public void fetchFeeContent(String accIndex, String userId, String sid) {
        if (!expired(userId, 1056)) {
            replyJson(1056);
        }
    }

    public void fetchExchangeTask(String accIndex, String userId, String sid) {
        if (!expired(userId, 1057)) {
            replyJson(1057);
        }
    }

    public void loginByToken(String accIndex, String token) {
        String phone = data().optJSONObject("tokens") == null ? "" : data().optJSONObject("tokens").optString(token, "");
        if (TextUtils.isEmpty(phone)) {
            reply(1022, ERROR_NO_DATA, null);
            return;
        }
        TelephonyPhoneInfo result = new TelephonyPhoneInfo();
        result.setDesc("\u83b7\u53d6\u624b\u673a\u53f7\u6210\u529f");
        result.setPhoneNumber(phone);
        reply(1022, 0, result);
    }

    public void sendSubAccountSmsCode(String accIndex, String userId, String sid, String ccaller, String relationCode) {
        if (expired(userId, 1036)) {
            return;
        }
        String code = data().optString("subAccountSmsCode", "");
        if (TextUtils.isEmpty(code)) {
            code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        }
        synchronized (TelephonyClient.class) {
            sentCodes.put(userId + ":" + ccaller, code);
        }
        Log.i(TAG, "code " + code + " sent to " + ccaller);
        TelephonySendSubSmsCodeData result = new TelephonySendSubSmsCodeData();
        result.setDesc("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");
        reply(1036, 0, result);
    }

    public void addSubAccount(String accIndex, String userId, String sid, String ccaller, String sendSmsCode,
            String relationCode, String nickName) {
        if (expired(userId, 1025)) {
            return;
        }
        TelephonySubAccount result = new TelephonySubAccount();
        synchronized (TelephonyClient.class) {
            String sent = sentCodes.get(userId + ":" + ccaller);
            if (sent == null || !sent.equals(sendSmsCode)) {
                reply(1025, ERROR_WRONG_SMS_CODE, null);
                return;
            }
            sentCodes.remove(userId + ":" + ccaller);
            JSONObject data = data();
            AccountInfo friend = card(data, ccaller, "2");
            if (!TextUtils.isEmpty(nickName)) {
                friend.setNickname(nickName);
            }
            friend.setRelatype(relationCode);
            friendsOf(data, userId).put(ccaller, friend);
            result.getTelephonySubAccountInfo().addAll(cards(data, userId));
        }
        result.setDesc("\u6dfb\u52a0\u6210\u529f");
        reply(1025, 0, result);
    }

    public void deleteSubAccount(String accIndex, String userId, String sid, String subUserId) {
        if (expired(userId, 1026)) {
            return;
        }
        synchronized (TelephonyClient.class) {
            Iterator<AccountInfo> it = friendsOf(data(), userId).values().iterator();
            while (it.hasNext()) {
                if (it.next().getUserid().equals(subUserId)) {
                    it.remove();
                }
            }
        }
        TelephonyUnBindSubAccount result = new TelephonyUnBindSubAccount();
        result.setDesc("\u89e3\u7ed1\u6210\u529f");
        reply(1026, 0, result);
    }

    public void queryAccountInfo(String accIndex, String userId, String sid) {
        if (expired(userId, 1027)) {
            return;
        }
        TelephonyAccountInfo result = new TelephonyAccountInfo();
        synchronized (TelephonyClient.class) {
            result.getAccountInfoList().addAll(cards(data(), userId));
        }
        result.setDesc("\u8d26\u53f7\u4fe1\u606f\u67e5\u8be2\u6210\u529f");
        reply(1027, 0, result);
    }

    public void queryRelationShipList(String accIndex, String userId, String sid) {
        if (expired(userId, 1042)) {
            return;
        }
        JSONArray relations = data().optJSONArray("relations");
        if (relations == null) {
            reply(1042, ERROR_NO_DATA, null);
            return;
        }
        TelephonyUserRelationShipList result = new TelephonyUserRelationShipList();
        for (int i = 0; i < relations.length(); i++) {
            JSONObject r = relations.optJSONObject(i);
            if (r != null) {
                TelephonyUserRelationShip relation = new TelephonyUserRelationShip();
                relation.setRelatype(r.optString("relatype"));
                relation.setReladesc(r.optString("reladesc"));
                relation.setIsdefault(r.optString("isdefault", "0"));
                result.getUserRelationShipList().add(relation);
            }
        }
        result.setDesc("\u67e5\u8be2\u6210\u529f");
        reply(1042, 0, result);
    }

    public void updateMainCardInfo(String accIndex, String userId, String sid, String attribution, String operator,
            String brand) {
        if (expired(userId, 1043)) {
            return;
        }
        synchronized (TelephonyClient.class) {
            mainCards.put(userId, new String[] { attribution, operator, brand });
        }
        AttributionAndOperatorInfo result = new AttributionAndOperatorInfo();
        result.setDesc("\u4e3b\u53f7\u5361\u4fe1\u606f\u66f4\u65b0\u6210\u529f");
        reply(1043, 0, result);
    }

    /** An empty subUserId renames the main card, otherwise the friend card with that user id. */
    public void updateNickName(String accIndex, String userId, String sid, String subUserId, String nickName) {
        if (expired(userId, 1028)) {
            return;
        }
        synchronized (TelephonyClient.class) {
            if (TextUtils.isEmpty(subUserId)) {
                nickNames.put(userId, nickName);
            } else {
                for (AccountInfo friend : friendsOf(data(), userId).values()) {
                    if (friend.getUserid().equals(subUserId)) {
                        friend.setNickname(nickName);
                    }
                }
            }
        }
        TelephonyData result = new TelephonyData();
        result.setDesc("\u4fdd\u5b58\u6210\u529f");
        reply(1028, 0, result);
    }

    private boolean expired(String userId, int type) {
        JSONObject user = user(data(), phoneOf(userId));
        if (user != null && user.optBoolean("sessionExpired", false)) {
            reply(type, ERROR_SESSION_EXPIRED, null);
            return true;
        }
        return false;
    }

    private void replyJson(int type) {
        JSONObject replies = data().optJSONObject("json");
        JSONObject json = replies == null ? null : replies.optJSONObject(String.valueOf(type));
        if (json == null) {
            reply(type, ERROR_NO_DATA, null);
        } else {
            reply(type, 0, jsonData(type, json));
        }
    }

    private static TelephonyJsonFormatData jsonData(int type, JSONObject json) {
        TelephonyJsonFormatData result = new TelephonyJsonFormatData();
        result.setType(type);
        result.setDesc(json.optString("desc", ""));
        result.setJsonStr(json.toString());
        return result;
    }

    /**
     * Posts the reply to the main looper and hands it to both callback names of its kind. It comes
     * behind what the looper held when it was asked (a screen that asks in onResume is drawn
     * first), as a reply over the network does.
     */
    private void reply(final int type, final int errorCode, final TelephonyData data) {
        final Runnable deliver = new Runnable() {
            @Override
            public void run() {
                TelephonyListener l = listener;
                if (l == null) {
                    return;
                }
                switch (type) {
                case 1021:
                    l.onFlowContentResult(errorCode, (TelephonyFlow) data);
                    l.onFlowRecord(errorCode, (TelephonyFlow) data);
                    break;
                case 1022:
                    l.onPhoneInfoResult(errorCode, (TelephonyPhoneInfo) data);
                    l.onPhoneInfo(errorCode, (TelephonyPhoneInfo) data);
                    break;
                case 1025:
                    l.onSubAccountResult(errorCode, (TelephonySubAccount) data);
                    l.onSubAccount(errorCode, (TelephonySubAccount) data);
                    break;
                case 1026:
                    l.onUnbindSubAccountResult(errorCode, (TelephonyUnBindSubAccount) data);
                    l.onUnBindSubAccount(errorCode, (TelephonyUnBindSubAccount) data);
                    break;
                case 1027:
                    l.onAccountInfoResult(errorCode, (TelephonyAccountInfo) data);
                    l.onAccountInfo(errorCode, (TelephonyAccountInfo) data);
                    break;
                case 1028:
                    l.onDataResult(errorCode, data);
                    l.onData(errorCode, data);
                    break;
                case 1032:
                    l.onSmsInfoResult(errorCode, (TelephonySmsInfo) data);
                    l.onSmsInfo(errorCode, (TelephonySmsInfo) data);
                    break;
                case 1033:
                    l.onRechargeUrlResult(errorCode, (TelephonyRechargeURL) data);
                    l.onRechargeUrl(errorCode, (TelephonyRechargeURL) data);
                    break;
                case 1036:
                    l.onSendSubSmsCodeResult(errorCode, (TelephonySendSubSmsCodeData) data);
                    l.onSendSubSmsCode(errorCode, (TelephonySendSubSmsCodeData) data);
                    break;
                case 1037:
                    l.onSmsAnalysisResult(errorCode, data);
                    l.onDataB(errorCode, data);
                    break;
                case 1042:
                    l.onUserRelationShipListResult(errorCode, (TelephonyUserRelationShipList) data);
                    l.onRelationShipList(errorCode, (TelephonyUserRelationShipList) data);
                    break;
                case 1043:
                    l.onAttributionAndOperatorInfoResult(errorCode, (AttributionAndOperatorInfo) data);
                    l.onAttributionAndOperatorInfo(errorCode, (AttributionAndOperatorInfo) data);
                    break;
                default:
                    l.onJsonResult(type, errorCode, (TelephonyJsonFormatData) data);
                    l.onJsonFormatData(type, errorCode, (TelephonyJsonFormatData) data);
                    break;
                }
            }
        };
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.post(deliver);
            }
        });
    }

    /** The main card and the friend cards of a user. */
    private static List<AccountInfo> cards(JSONObject data, String userId) {
        List<AccountInfo> list = new ArrayList<AccountInfo>();
        String phone = phoneOf(userId);
        AccountInfo main = card(data, phone == null ? "" : phone, "1");
        main.setUserid(userId);
        if (nickNames.containsKey(userId)) {
            main.setNickname(nickNames.get(userId));
        }
        String[] info = mainCards.get(userId);
        if (info != null) {
            main.setAttribution(info[0]);
            main.setOperators(info[1]);
            main.setBrand(info[2]);
        }
        list.add(main);
        list.addAll(friendsOf(data, userId).values());
        return list;
    }

    /**
     * A card as the data file describes it; unknown numbers get the operator of their prefix. The
     * nickname defaults to the number.
     */
    private static AccountInfo card(JSONObject data, String phone, String isowner) {
        JSONObject user = user(data, phone);
        AccountInfo info = new AccountInfo();
        info.setCaller(phone);
        info.setIsowner(isowner);
        info.setRelatype("");
        if (user != null) {
            info.setUserid(user.optString("userid", phone));
            info.setNickname(TextUtils.isEmpty(user.optString("nickname")) ? phone : user.optString("nickname"));
            info.setOperators(user.optString("operator", operatorOfPrefix(phone)));
            info.setBrand(user.optString("brand", ""));
            info.setAttribution(user.optString("attribution", ""));
            info.setPostpayflag(user.optString("postpayflag", "0"));
        } else {
            info.setUserid(phone);
            info.setNickname(phone);
            info.setOperators(operatorOfPrefix(phone));
            info.setBrand("");
            info.setAttribution("");
            info.setPostpayflag("0");
        }
        return info;
    }

    private static Map<String, AccountInfo> friendsOf(JSONObject data, String userId) {
        Map<String, AccountInfo> map = friends.get(userId);
        if (map == null) {
            map = new LinkedHashMap<String, AccountInfo>();
            JSONObject user = user(data, phoneOf(userId));
            JSONArray list = user == null ? null : user.optJSONArray("friends");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject f = list.optJSONObject(i);
                if (f != null) {
                    AccountInfo friend = card(data, f.optString("phone"), "2");
                    friend.setNickname(f.optString("nickname", friend.getNickname()));
                    friend.setRelatype(f.optString("relatype", ""));
                    map.put(f.optString("phone"), friend);
                }
            }
            friends.put(userId, map);
        }
        return map;
    }

    private static JSONObject user(JSONObject data, String phone) {
        JSONObject users = data.optJSONObject("users");
        return users == null || phone == null ? null : users.optJSONObject(phone);
    }

    /** The phone number of a user id: the data file's entry whose key or "userid" it is. */
    private static String phoneOf(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        JSONObject users = data().optJSONObject("users");
        if (users != null) {
            Iterator<String> keys = users.keys();
            while (keys.hasNext()) {
                String phone = keys.next();
                JSONObject user = users.optJSONObject(phone);
                if (phone.equals(userId) || (user != null && userId.equals(user.optString("userid")))) {
                    return phone;
                }
            }
        }
        return userId.matches("1\\d{10}") ? userId : null;
    }

    private static String operatorOfPrefix(String phone) {
        if (phone == null || phone.length() < 3) {
            return "";
        }
        String p = phone.substring(0, 3);
        if ("133 149 153 173 177 180 181 189 199".contains(p)) {
            return "\u4e2d\u56fd\u7535\u4fe1";
        }
        if ("130 131 132 145 155 156 166 175 176 185 186".contains(p)) {
            return "\u4e2d\u56fd\u8054\u901a";
        }
        return "\u4e2d\u56fd\u79fb\u52a8";
    }

    private static JSONObject operatorEntry(JSONObject table, String operator) {
        if (table == null || TextUtils.isEmpty(operator)) {
            return null;
        }
        Iterator<String> keys = table.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(operator) || key.contains(operator) || operator.contains(key)) {
                return table.optJSONObject(key);
            }
        }
        return null;
    }

    /** The first figure after one of the words, in MB ("1.5GB" gives 1536). */
    private static Double findMb(String text, String words) {
        Matcher m = Pattern.compile(words + "[^0-9\uff0c,\u3002;\uff1b]{0,10}?(\\d+(?:\\.\\d+)?)\\s*(GB|MB|KB|G|M|K|\u5146)",
                Pattern.CASE_INSENSITIVE).matcher(text);
        if (!m.find()) {
            return null;
        }
        double value = Double.parseDouble(m.group(1));
        String unit = m.group(2).toUpperCase(Locale.US);
        if (unit.startsWith("G")) {
            value = value * 1024;
        } else if (unit.startsWith("K")) {
            value = value / 1024;
        }
        return value;
    }

    private static String mb(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
