// Stand-in for the maker's unpublished HTTP business library (request dispatcher) together with the
// app's business server, which can't be had: each request is answered in-process and asynchronously
// (posted to the main looper, as a network reply would arrive), computed from the request and from
// the server's data file (default stubs/business-server.json; the system property
// "mobiflow.business.server" or setDataFile names another). What the server keeps (hotspot shared
// totals, common Wi-Fi uploads, earned points) lives in its own SharedPreferences file. Passport
// (ALC) requests, whose parameter is a BaseParam, are answered by the PassportServer stand-in.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.ossp.alc.common.BaseParam;
import com.iflytek.ossp.alc.common.PassportServer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDispatcher {

    public static final String DATA_FILE_PROPERTY = "mobiflow.business.server";
    private static final String DEFAULT_DATA_FILE = "stubs/business-server.json";
    private static final String STORE_NAME = "business_server_standin";

    private static RequestDispatcher instance;
    private static File dataFile;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RequestDispatcher(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RequestDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new RequestDispatcher(context);
        }
        return instance;
    }

    /** Names the server's data file for runs and tests; null goes back to the default. */
    public static void setDataFile(File file) {
        dataFile = file;
    }

    /**
     * Sends the request: returns 0 once it is on its way; the reply reaches the request's listener
     * on the main thread.
     */
    public int dispatch(final BaseRequest request) {
        if (request == null || request.getBusinessInfo() == null) {
            return -1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ResponseListener listener = request.getListener();
                if (request.getParam() instanceof com.iflytek.ossp.alc.common.BaseParam) {
                    // 通行证（登录）请求由通行证服务替身应答
                    request.getHeader().setCode(0);
                    if (listener != null) {
                        listener.onRequestFinished(request, new BizResult(0, com.iflytek.ossp.alc.common.PassportServer
                                .answer((com.iflytek.ossp.alc.common.BaseParam) request.getParam())));
                    }
                    return;
                }
                String reply;
                try {
                    reply = answer(request.getBusinessInfo().getBizTag(), toJson(request.getParam()),
                            request.getAccount());
                } catch (JSONException e) {
                    Logger.error("RequestDispatcher", "" + e.toString());
                    reply = null;
                }
                if (reply == null) {
                    if (listener != null) {
                        listener.onRequestError(request, new BizResult(-1, null));
                    }
                    return;
                }
                request.getHeader().setCode(0);
                if (listener != null) {
                    listener.onRequestFinished(request, new BizResult(0, reply));
                }
            }
        });
        return 0;
    }

    /**
     * The server's reply (JSON text {"retcode","desc","biz"}) to business bizId with the request
     * body; null for a business the server doesn't offer.
     */
    public String answer(int bizId, JSONObject request, AccountData account) throws JSONException {
        JSONObject data = readData();
        JSONObject base = request != null ? request.optJSONObject("base") : null;
        JSONObject biz = request != null ? request.optJSONObject("biz") : null;
        if (base == null) {
            base = new JSONObject();
        }
        if (biz == null) {
            biz = new JSONObject();
        }
        String userId = base.optString("userid");
        SharedPreferences store = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        switch (bizId) {
        case 1002:
            return answerFlow(data, biz, account);
        case 1023: {
            // 上传分享流量，返回累计分享总量
            float total = store.getFloat("apshare_total_" + userId, (float) data.optDouble("apsharetotal", 0));
            if ("1".equals(biz.optString("type"))) {
                total += Float.parseFloat(biz.optString("data", "0"));
                store.edit().putFloat("apshare_total_" + userId, total).commit();
            }
            JSONObject rst = new JSONObject();
            rst.put("data", String.valueOf(total));
            rst.put("type", "1");
            return reply("000000", "成功", rst);
        }
        case 1044:
            return reply("000000", "成功", data.optJSONObject("clientconfig"));
        case 1045:
            return reply("000000", "成功", data.optJSONObject("wificonfig"));
        case 1046: {
            // 常用wifi按BssId保存
            JSONObject kept = new JSONObject(store.getString("commonwifi_" + userId, "{}"));
            JSONArray wifis = biz.optJSONArray("wifiinfos");
            for (int i = 0; wifis != null && i < wifis.length(); i++) {
                JSONObject wifi = wifis.getJSONObject(i);
                kept.put(wifi.optString("BssId"), wifi);
            }
            store.edit().putString("commonwifi_" + userId, kept.toString()).commit();
            JSONObject rst = new JSONObject();
            rst.put("count", kept.length());
            return reply("000000", "成功", rst);
        }
        case 1054: {
            JSONObject points = data.optJSONObject("points");
            if (points == null) {
                points = new JSONObject();
            }
            int earned = store.getInt("points_earned_" + userId, 0);
            JSONObject rst = new JSONObject();
            rst.put("leftpoint", String.valueOf(points.optInt("leftpoint") + earned));
            rst.put("obtpoint", String.valueOf(points.optInt("obtpoint") + earned));
            rst.put("limitpoint", String.valueOf(points.optInt("limitpoint")));
            return reply("000000", "成功", rst);
        }
        case 1055: {
            // 上传积分任务记录：任务的积分记入用户积分
            JSONObject task = findTask(data, biz.optString("taskcode"));
            JSONObject rst = new JSONObject();
            if (task == null) {
                return reply("000001", "无此任务", null);
            }
            String doneKey = "task_done_" + userId + "_" + task.optString("taskcode");
            // limittype 1: 每日 limittime 次；2: 每次都得；其他只得一次
            int limitType = task.optInt("limittype");
            String dayKey = doneKey + "_" + new java.text.SimpleDateFormat("yyyyMMdd", Locale.US)
                    .format(new java.util.Date());
            int got = 0;
            if ((limitType == 1 && store.getInt(dayKey, 0) < task.optInt("limittime", 1)) || limitType == 2
                    || (limitType != 1 && limitType != 2 && !store.getBoolean(doneKey, false))) {
                got = task.optInt("points");
                store.edit().putInt("points_earned_" + userId, store.getInt("points_earned_" + userId, 0) + got)
                        .putInt(dayKey, store.getInt(dayKey, 0) + 1).putBoolean(doneKey, true).commit();
            }
            rst.put("getpoints", got);
            rst.put("taskname", task.optString("taskname"));
            rst.put("popup", got > 0 ? "1" : "0");
            rst.put("taskcode", task.optString("taskcode"));
            return reply("000000", "成功", rst);
        }
        case 1056: {
            JSONObject rst = new JSONObject();
            rst.put("url", data.optString("pointmallurl"));
            return reply("000000", "成功", rst);
        }
        case 1057: {
            JSONArray tasks = data.optJSONArray("pointtasks");
            JSONArray list = new JSONArray();
            for (int i = 0; tasks != null && i < tasks.length(); i++) {
                JSONObject task = new JSONObject(tasks.getJSONObject(i).toString());
                boolean done = store.getBoolean("task_done_" + userId + "_" + task.optString("taskcode"), false);
                int limitType = task.optInt("limittype");
                task.put("getpoints", done && limitType != 1 && limitType != 2 ? task.optString("points") : "0");
                list.put(task);
            }
            JSONObject rst = new JSONObject();
            rst.put("tasks", list);
            return reply("000000", "成功", rst);
        }
        default:
            Logger.error("RequestDispatcher", "unknown business " + bizId);
            return null;
        }
    }

    /**
     * 套餐流量：按手机号（没有时按用户id）查数据文件的 "flow"，未列出的号码用 "default"。
     * An entry may carry its own "retcode" (e.g. "100011" to force a log-off).
     */
    private String answerFlow(JSONObject data, JSONObject biz, AccountData account) throws JSONException {
        JSONObject flows = data.optJSONObject("flow");
        if (flows == null) {
            flows = new JSONObject();
        }
        String key = account != null ? account.getPhoneNumber() : null;
        if (key == null || key.length() == 0 || !flows.has(key)) {
            key = biz.optString("userid");
        }
        JSONObject plan = flows.optJSONObject(key);
        if (plan == null && account != null && flows.has(String.valueOf(account.getUserId()))) {
            plan = flows.optJSONObject(account.getUserId());
        }
        if (plan == null) {
            plan = flows.optJSONObject("default");
        }
        if (plan == null) {
            return reply("000001", "没有查到套餐流量", null);
        }
        double total = plan.optDouble("totalflow", 0);
        double used = plan.optDouble("usedflow", 0);
        JSONObject rst = new JSONObject();
        rst.put("totalflow", mb(total));
        rst.put("usedflow", mb(used));
        rst.put("leftflow", mb(Math.max(0, total - used)));
        rst.put("outusedflow", used > total ? mb(used - total) : "-1");
        rst.putOpt("nightflowinfo", plan.optJSONObject("nightflowinfo"));
        rst.putOpt("premonthflow", plan.optJSONArray("premonthflow"));
        return reply(plan.optString("retcode", "000000"), plan.optString("desc", "查询成功"), rst);
    }

    private static JSONObject findTask(JSONObject data, String taskCode) {
        JSONArray tasks = data.optJSONArray("pointtasks");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject task = tasks.optJSONObject(i);
            if (task != null && task.optString("taskcode").equals(taskCode)) {
                return task;
            }
        }
        return null;
    }

    private static String mb(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String reply(String retCode, String desc, JSONObject biz) throws JSONException {
        JSONObject rst = new JSONObject();
        rst.put("retcode", retCode);
        rst.put("desc", desc);
        rst.putOpt("biz", biz);
        return rst.toString();
    }

    private static JSONObject toJson(Object param) {
        if (param instanceof JSONObject) {
            return (JSONObject) param;
        }
        if (param instanceof String) {
            try {
                return new JSONObject((String) param);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    private static JSONObject readData() {
        return readJson(dataFile != null ? dataFile : new File(System.getProperty(DATA_FILE_PROPERTY, DEFAULT_DATA_FILE)));
    }

    /** A stand-in's JSON data file (an empty object when it can't be read). */
    public static JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (IOException e) {
            Logger.error("RequestDispatcher", "data file " + file + ": " + e.toString());
        } catch (JSONException e) {
            Logger.error("RequestDispatcher", "data file " + file + ": " + e.toString());
        }
        return new JSONObject();
    }
}
