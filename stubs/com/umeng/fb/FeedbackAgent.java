// Stand-in for the Umeng feedback SDK (FeedbackAgent) together with the Umeng feedback server,
// which can't be had. The conversation (the user's feedback and the developer's replies) is kept in
// the SharedPreferences file "umeng_fb_standin". sync() answers asynchronously on the main looper:
// the user's unsent feedback counts as received (getReceivedFeedback lists it) and the developer
// replies handed back so far are delivered. A test hands back a reply with addDevReply; a run can
// name one with the system property "mobiflow.feedback.reply", given as the answer to each
// feedback received.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    public static final String REPLY_PROPERTY = "mobiflow.feedback.reply";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Conversation getDefaultConversation() {
        return Conversation.getDefault(context);
    }

    /** The developer answers; the reply reaches the app at its next sync. */
    public static void addDevReply(Context context, String content) {
        Conversation.getDefault(context).queueDevReply(content);
    }

    /** The feedback texts the server has received so far. */
    public static java.util.List<String> getReceivedFeedback(Context context) {
        return Conversation.getDefault(context).getReceived();
    }
}
