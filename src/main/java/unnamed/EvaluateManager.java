/*
 * Decides when to show rating or feedback prompts, launches them as activities, and keeps all its
 * state in persistent settings flags. checkVersionChange clears every flag and restarts the
 * 48-hour clock whenever the installed version code differs from the stored one. Each
 * handle...Scene method shows its prompt only while its own scene flag and the two shared
 * suppression flags are false. It then sets its scene flag, so the prompt does not repeat until
 * the flags are cleared. showFromSettings skips all flags, and showGoodEvaluate and
 * showFeedbackEvaluate delegate to EvaluationFactory.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.business.evaluate.view.GoodEvaluateGuideDialog;
import com.iflytek.mobiflow.business.evaluate.view.JoinFeedBackGuideDialog;
import com.iflytek.mobiflow.business.evaluate.view.SingleGoodEvaluateDialog;

/**
 * 评价管理
 * 1.登录成功满48小时后出现评价
 * 2.FLOW_EVALUATED 或 FLOW_QQ_FEEDBACK 标志为true的时候不再评价
 * 3.每次更新version code 清除所有标志，重新检测
 * */
public class EvaluateManager {

    /**
     * Declared volatile so the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile EvaluateManager instance;
    private Context context;

    private EvaluateManager(final Context pContext) {
        // Only the context from the first getInstance call is kept; the contexts of later callers
        // are ignored.
        context = pContext;
    }

    public static EvaluateManager getInstance(Context pContext) {
        if (instance == null) {
            synchronized (EvaluateManager.class) {
                if (instance == null) {
                    instance = new EvaluateManager(pContext);
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否应该发起评价
     * @return true or false
     */
    public boolean isEvaluationDue() {
        boolean result = false;
        long current = System.currentTimeMillis();
        // A missing login time reads as 0, which makes the interval the whole current epoch time
        // and therefore due.
        long last_run = SettingsManager.getInstance().getLong("com.iflytek.mobi.FLOW_LOGIN_SUCCESS_TIME", 0L);
        long interval = current - last_run;
        // 172800000 ms = 48 h × 3,600,000 ms. Example: with a login stored at t, now = t + 47 h
        // gives not due and t + 49 h gives due. A stored time in the future gives a negative
        // interval, which is also not due.
        if (interval < 172800000) {//２天的毫秒数
            result = false;
            Logger.log("EvaluateManager", "false  interval < 48 hours");
        } else {
            result = true;
            Logger.log("EvaluateManager", "ture  interval > 48 hours");
        }
        return result;
    }

    public void showGoodEvaluate() {
        EvaluationFactory.create(context, "GOOD_EVALUATION").evaluate();
    }

    public void showFeedbackEvaluate() {
        EvaluationFactory.create(context, "FEEDBACK_EVALUATION").evaluate();
    }


    /**
     * 通过intent打开QQ群，成功返回true
     */
    public boolean openQqGroupIntent(Context context) {
        Intent intent = new Intent();
        // The target URL is supplied by QQGroupConfigInfoManager for the given context.
        intent.setData(Uri.parse(QQGroupConfigInfoManager.getQQUrl(context)));
        // Required because the passed context may not be an activity; starting an activity from a
        // non-activity context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 检测到版本更新
     */
    public void checkVersionChange() {
        int currentVersion = AppInfo2.getVersionCode(context);
        int lastVersion = SettingsManager.getInstance().getInt("com.iflytek.mobi.FLOW_EVALUATE_VERSION_CODE", 0);
        Logger.log("EvaluateManager", "currentVersion:" + currentVersion + ",lastVersion:" + lastVersion);
        // The reset runs on any difference, including a first run (the stored code defaults to 0)
        // and a downgrade.
        if (lastVersion != currentVersion) {
            SettingsManager.getInstance().putInt("com.iflytek.mobi.FLOW_EVALUATE_VERSION_CODE", currentVersion);
            // Restarting the login time here makes the main-page prompt wait another 48 hours
            // after every update.
            SettingsManager.getInstance().putLong("com.iflytek.mobi.FLOW_LOGIN_SUCCESS_TIME", System.currentTimeMillis());
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_SINGLE_GOOD_EVALUATE_SCENE", false);
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_ADD_SUBCARD_EVALUATE_SCENE", false);
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_SHARE_EVALUATE_SCENE", false);
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_FEEDBACK_EVALUATE_SCENE", false);
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_COMMIT_ERROR_EVALUATE_SCENE", false);
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_EVALUATED", false);
            // Because the two shared flags are cleared as well, a user who rated or joined in an
            // earlier version can be prompted again.
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", false);
        }
    }


    /**
     * 处理添加子卡的场景
     */
    public void handleAddSubCardScene() {
        boolean addCard = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_ADD_SUBCARD_EVALUATE_SCENE", false);
        boolean evaluated = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_EVALUATED", false);
        boolean qqFeedback = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", false);
        Logger.log("EvaluateManager", "handleAddSubCardEvaluateScene:addCard:" + addCard + "evaluated:" + evaluated + "qqFeedback:" + qqFeedback);
        // The scene flag is set only after startActivity returns, so a launch that throws leaves
        // the scene eligible next time.
        if (false == addCard && false == evaluated && false == qqFeedback) {
            startActivity(GoodEvaluateGuideDialog.class);//启动引导界面
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_ADD_SUBCARD_EVALUATE_SCENE", true);
            StatisticsReporter.report(context, "FT15001", "d_from", DKeyValue.KEY_FT15001_D_EVALUATE_SHOW_FROM.subcard.toString());
        }
    }

    /**
     * 处理分享的场景
     */
    public void handleShareScene() {
        boolean share = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_SHARE_EVALUATE_SCENE", false);
        boolean evaluated = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_EVALUATED", false);
        boolean qqFeedback = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", false);
        Logger.log("EvaluateManager", "handleShareEvaluateScene:share:" + share + "evaluated:" + evaluated + "qqFeedback:" + qqFeedback);
        // Uses the same guide dialog as the sub-card scene but has its own flag, so each of the
        // two scenes can show it once.
        if (false == share && false == evaluated && false == qqFeedback) {
            startActivity(GoodEvaluateGuideDialog.class);//启动引导界面
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_SHARE_EVALUATE_SCENE", true);
            StatisticsReporter.report(context, "FT15001", "d_from", DKeyValue.KEY_FT15001_D_EVALUATE_SHOW_FROM.share.toString());
        }
    }

    /**
     * 处理点击反馈的场景
     */
    public void handleFeedbackScene() {
        boolean manualFeedback = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_FEEDBACK_EVALUATE_SCENE", false);
        boolean evaluated = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_EVALUATED", false);
        boolean qqFeedback = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", false);
        Logger.log("EvaluateManager", "handleFeedBackEvaluateScene:manualFeedback:" + manualFeedback + "evaluated:" + evaluated + "qqFeedback:" + qqFeedback);
        if (false == manualFeedback && false == evaluated && false == qqFeedback) {
            // The feedback and commit-error scenes open the feedback guide instead of the rating
            // guide.
            startActivity(JoinFeedBackGuideDialog.class);//启动引导界面
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_FEEDBACK_EVALUATE_SCENE", true);
            StatisticsReporter.report(context, "FT15001", "d_from", DKeyValue.KEY_FT15001_D_EVALUATE_SHOW_FROM.feedback.toString());
        }
    }

    /**
     * 处理提交错误时的场景
     */
    public void handleCommitErrorScene() {
        boolean commitError = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_COMMIT_ERROR_EVALUATE_SCENE", false);
        boolean evaluated = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_EVALUATED", false);
        boolean qqFeedback = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", false);
        Logger.log("EvaluateManager", "handleCommitErrorEvaluateScene:cmmitError:" + commitError + "evaluated:" + evaluated + "qqFeedback:" + qqFeedback);
        // Same conditions as the feedback scene but with a separate flag, so both prompts can
        // appear within one version.
        if (false == commitError && false == evaluated && false == qqFeedback) {
            startActivity(JoinFeedBackGuideDialog.class);//启动引导界面
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_COMMIT_ERROR_EVALUATE_SCENE", true);
            StatisticsReporter.report(context, "FT15001", "d_from", DKeyValue.KEY_FT15001_D_EVALUATE_SHOW_FROM.error.toString());
        }
    }

    /**
     * 从设置界面进入的评价
     */
    public void showFromSettings() {
        // No flag is read or written, so this path can show the guide any number of times. It
        // carries the extra FROM_SETTING = From_Setting, which the automatic scenes never set.
        startActivityWithParam(GoodEvaluateGuideDialog.class, "From_Setting");//启动引导页面
        StatisticsReporter.report(context, "FT15001", "d_from", DKeyValue.KEY_FT15001_D_EVALUATE_SHOW_FROM.setting.toString());
    }


    /**
     * 处理打开mainpageactivity时的场景
     */
    public void handleMainPageScene() {
        // The only automatic prompt that waits for the 48-hour interval. The QQ feedback flag also
        // suppresses it.
        boolean loginEvaluated = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_SINGLE_GOOD_EVALUATE_SCENE", false);
        boolean evaluated = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_EVALUATED", false);
        boolean qqFeedback = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", false);
        Logger.log("EvaluateManager", "handleMainPageEvaluateScene:loginEvaluated:" + loginEvaluated + "evaluated:" + evaluated);
        // Example: a login 50 hours ago with all flags false shows the dialog. A login 30 hours
        // ago shows nothing and leaves the flag false, so a later visit can still show it.
        if (true == isEvaluationDue() && false == loginEvaluated && false == evaluated && false == qqFeedback) {
            startActivity(SingleGoodEvaluateDialog.class);//启动单独对话框
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.FLOW_SINGLE_GOOD_EVALUATE_SCENE", true);
            StatisticsReporter.report(context, "FT15001", "d_from", DKeyValue.KEY_FT15001_D_EVALUATE_SHOW_FROM.auto.toString());
        }
    }

    private void startActivity(Class<?> target) {
        // Both launch helpers add FLAG_ACTIVITY_NEW_TASK because the stored context may be an
        // application context rather than an activity.
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void startActivityWithParam(Class<?> target, String value) {
        Intent intent = new Intent(context, target);
        intent.putExtra("FROM_SETTING", value);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
