// Stand-in for the Umeng feedback SDK class Conversation: the user's feedback thread. See
// com.umeng.fb.FeedbackAgent for how the stand-in server answers.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation {

    public interface SyncListener {
        void onReceiveDevReply(List<Reply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    private static final String STORE = "umeng_fb_standin";
    private static Conversation instance;

    private final SharedPreferences store;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Conversation(Context context) {
        store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static synchronized Conversation getDefault(Context context) {
        if (instance == null) {
            instance = new Conversation(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public List<Reply> getReplyList() {
        return toReplies(read("replies"));
    }

    public void addUserReply(String content) {
        JSONArray unsent = read("unsent");
        unsent.put(content);
        write("unsent", unsent);
    }

    public void sync(final SyncListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONArray replies = read("replies");
                JSONArray received = read("received");
                JSONArray pending = read("devpending");
                List<Reply> sent = new ArrayList<Reply>();
                JSONArray unsent = read("unsent");
                String answer = System.getProperty(com.umeng.fb.FeedbackAgent.REPLY_PROPERTY);
                for (int i = 0; i < unsent.length(); i++) {
                    String content = unsent.optString(i);
                    Reply reply = new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis());
                    replies.put(toJson(reply));
                    received.put(content);
                    sent.add(reply);
                    if (answer != null && answer.length() > 0) {
                        pending.put(answer);
                    }
                }
                List<Reply> devReplies = new ArrayList<Reply>();
                for (int i = 0; i < pending.length(); i++) {
                    Reply reply = new Reply(pending.optString(i), Reply.TYPE_DEV_REPLY, System.currentTimeMillis());
                    replies.put(toJson(reply));
                    devReplies.add(reply);
                }
                write("replies", replies);
                write("received", received);
                write("unsent", new JSONArray());
                write("devpending", new JSONArray());
                if (listener != null) {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(devReplies);
                }
            }
        });
    }

    public void queueDevReply(String content) {
        JSONArray pending = read("devpending");
        pending.put(content);
        write("devpending", pending);
    }

    public List<String> getReceived() {
        JSONArray received = read("received");
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < received.length(); i++) {
            result.add(received.optString(i));
        }
        return result;
    }

    private JSONArray read(String key) {
        try {
            return new JSONArray(store.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void write(String key, JSONArray value) {
        store.edit().putString(key, value.toString()).commit();
    }

    private static JSONObject toJson(Reply reply) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("content", reply.content);
            obj.put("type", reply.type);
            obj.put("created_at", reply.createdAt);
        } catch (JSONException e) {
        }
        return obj;
    }

    private static List<Reply> toReplies(JSONArray array) {
        List<Reply> result = new ArrayList<Reply>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                result.add(new Reply(obj.optString("content"), obj.optString("type"), obj.optLong("created_at")));
            }
        }
        return result;
    }
}
