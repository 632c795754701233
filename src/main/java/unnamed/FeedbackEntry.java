package unnamed;

import android.content.Context;

/**
 * 用户反馈入口：登记反馈界面及是否推送开发者回复
 */
public class FeedbackEntry
{
    private static FeedbackEntry instance;

    private Class<?> feedbackActivity;
    private boolean replyPushEnabled;

    private FeedbackEntry(Context context)
    {
    }

    public static synchronized FeedbackEntry getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FeedbackEntry(context.getApplicationContext());
        }
        return instance;
    }

    public void register(Class<?> activityClass, boolean pushReply)
    {
        this.feedbackActivity = activityClass;
        this.replyPushEnabled = pushReply;
        Logger.debug("FeedbackEntry", "register " + activityClass.getName() + ", push reply: " + pushReply);
    }
}
