/*
 * An evaluation that opens the configured group link through EvaluateManager and shows a toast
 * when no installed app could open it.
 */
package unnamed;

import android.content.Context;

public class FeedbackEvaluation implements MarketLaunchable {
    private Context context;

    public FeedbackEvaluation(Context context) {
        this.context = context;
    }

    @Override
    public void evaluate() {
        boolean hasJoinQQGroup = EvaluateManager.getInstance(context).openQqGroupIntent(context);
        if (false == hasJoinQQGroup) {
            ToastUtil.show(context, "施主，您未安装QQ或安装的版本不支持");
        }
    }
}
