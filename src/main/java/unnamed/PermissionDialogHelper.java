/*
 * Shows a permission-guide dialog that lists the security apps controlling a permission type, as
 * supplied by PermissionManagerHolder, and opens a fix-up screen on confirm. Both public show
 * methods refuse while mDialog is showing. They then apply show-count rules kept in
 * SettingsManager: a per-type counter under PERMISSION_ plus the type, and one global flag set
 * after any successful show. The private builders fetch the list, fill the template placeholders,
 * show the dialog and raise the type's counter. mDialog is the only state shared between calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.iflytek.mobiflow.R;
import com.iflytek.permission.data.Permission;
import com.iflytek.permission.data.PermissionApp;
import com.iflytek.permission.system.MIUIHelper;
import com.iflytek.permission.ui.PermissonSetupActivity;
import com.iflytek.permission.ui.PermissonSoftListActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialogHelper
{
    /**
     * The dialog on screen, or null. Only the two builders set it and only dismissDialog clears
     * it, so it blocks a second dialog.
     */
    private SimpleDialog.Builder mDialog;
    /**
     * Key prefix for the per-type counters; by string concatenation a null type is counted under
     * PERMISSION_null.
     */
    private String PERMISSION_TYPE_PREFIX = "PERMISSION_";
    private static PermissionDialogHelper instance = null;
    /**
     * Per-type cap used by showPermissionDialog; showPermissionDialogWithContent uses hasBeenShown
     * instead.
     */
    private final int maxShowTimes = 2;
    
    private static final String TAG = PermissionDialogHelper.class.getSimpleName();
    
    /**
     * Lazily creates the single shared instance on the first call, without synchronization.
     */
    public static PermissionDialogHelper getInstance()
    {
        if(instance == null)
        {
            instance = new PermissionDialogHelper();
        }
        
        return instance;
    }
    
    /**
     * Returns silently on a null context, an open dialog, a type already shown maxShowTimes times
     * or, for a null type, once the global flag is set. Example: type "record" with a stored count
     * of 2 stops here, since 2 >= 2.
     */
    public void showPermissionDialog(final Context context, String type)
    {
        Logger.info(TAG, "showPermissionDialog begin: type =" + type);
        
        if(null == context)
        {
            Logger.warn(TAG, "showPermissionDialog (null == context) is true");
            return;
        }
        
        // 弹窗正在显示
        if (null != mDialog && mDialog.isShowing())
        {
            Logger.info(TAG, "showPermissionDialog : mDialog is showing");
            return;
        }
        
        // 已经弹过两次窗口
        if(type != null)
        {
            if(isShowedEnough(type))
            {
                Logger.info(TAG, "showPermissionDialog : isPermissionDialogShowedEnough is true");
                return;
            }
        }
        // 权限弹窗已经显示过
        else
        {
            boolean showedEnough = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.SHOW_PERMISSION_DIALOG", false);
            if(showedEnough)
            {
                Logger.info(TAG, "showPermissionDialog : SHOW_PERMISSION_DIALOG is true");
                return;
            }
        }
        
        // The global flag is set after both typed and untyped shows, so an untyped call is skipped
        // after any earlier successful show.
        boolean isShown = showSimpleDialog(context, type);
        if(isShown)
        {
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.SHOW_PERMISSION_DIALOG", true);
            Logger.info(TAG, "showSimpleDialog return true");
        }
        Logger.info(TAG, "showPermissionDialog end");
    }
    
    /**
     * Returns true only when a dialog was actually shown. The type must be non-null, and content
     * replaces BUSINESS_REPLACEMENT instead of a per-type phrase.
     */
    public boolean showPermissionDialogWithContent(final Context context, String type, String content)
    {
        Logger.info(TAG, "showPermissionDialog2 begin: type =" + type);

        boolean result = false;
        
        if((null == context) || (null == type))
        {
            Logger.warn(TAG, "showPermissionDialog2 (null == context || null == type) is true");
            return result;
        }
        
        // 弹窗正在显示
        if (null != mDialog && mDialog.isShowing())
        {
            Logger.info(TAG, "showPermissionDialog : mDialog is showing");
            return result;
        }
        
        // 已经弹过窗口时，只在MIUI上再次弹出
        if (hasBeenShown(type) && !MIUIHelper.getInstance().isMIUI(context))
        {
            return result;
        }
        
        // Past the guards, the dialog shows if the type has permission entries, and its counter
        // then grows. On a device where MIUIHelper does not report MIUI, the next call for this
        // type returns false.
        boolean isShown = showSimpleDialogWithContent(context, type, content);
        if(isShown)
        {
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.SHOW_PERMISSION_DIALOG", true);
            result = true;
        }
        else
        {
            result = false;
            Logger.info(TAG, "showPermissionDialog2: isShown is false");
        }
        
        return result;
    }
    
    private boolean isShowedEnough(String type)
    {
        // With maxShowTimes at 2, counts 0 and 1 allow a show and counts of 2 or more block it.
        return (getShowTimes(type)>= maxShowTimes);
    }
    
    private boolean hasBeenShown(String type)
    {
        // True after the first successful show of this type.
        return (getShowTimes(type) >= 1);
    }
    
    private int getShowTimes(String type)
    {
        // Uses the one-argument getInt, so the value for a missing key is whatever SettingsManager
        // returns by default.
        int showedTimes = SettingsManager.getInstance().getInt(PERMISSION_TYPE_PREFIX + type);
        Logger.info(TAG, "getPermissionShowTimes:"+showedTimes);
        return showedTimes;
    }
    
    private void saveShowTimes(String type,  int times)
    {
        SettingsManager.getInstance().putInt(PERMISSION_TYPE_PREFIX + type, times);
    }
    
    /**
     * Returns false with nothing shown when the context is null or the type has no permission
     * entries; the counter is then left unchanged.
     */
    private boolean showSimpleDialog(final Context context, String type)
    {
        boolean result = false;
        
        if (context == null)
        {
            Logger.warn(TAG, "context is null ");
        }
        else
        {
            // The type is passed through as is, including null.
            List<Permission> perList = PermissionManagerHolder.getInstance().getPermissionsByType(context, type);
            if (perList == null || perList.size() == 0)
            {
                Logger.warn(TAG, "showSimpleDialog：perList is null ");
            }
            else
            {
                String title = "";
                // A null type uses the permission_first_dialog_title string; any typed call uses
                // the regular title.
                if(type == null)
                {
                    title = context.getString(R.string.permission_first_dialog_title);
                }
                else
                {
                    title = context.getString(R.string.permission_dialog_title);
                }
                
                View contentView = buildContentView(context, perList, type);

                // The positive button runs onConfirm before dismissing whatever dialog mDialog
                // holds at that moment. Both buttons dismiss the dialog and clear mDialog.
                mDialog = new SimpleDialog.Builder(context).setTitle(title)
                        .setContentView(contentView, LayoutParams.WRAP_CONTENT).setCancelable(false)
                        .setNegativeButton(context.getString(R.string.permission_cancel), dismissListener)
                        .setPositiveButton(context.getString(R.string.permission_confirm), new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                onConfirm(context);
                                dismissDialog();
                            }
                        });
                mDialog.setCancelable(true, false);
                mDialog.setGravity(Gravity.CENTER, 0, 0);
                mDialog.show();
                
                // The counter is read with default 0 and raised only after show(), so a type with
                // no entries is never counted. Example: a stored 1 becomes 2, after which
                // showPermissionDialog blocks this type.
                int times = SettingsManager.getInstance().getInt(PERMISSION_TYPE_PREFIX+type, 0);
                times++;
                saveShowTimes(type, times);
                
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Same flow as showSimpleDialog, but the body is built inline from the caller's content, with
     * 16sp text and a 1.2 line-spacing multiplier, rather than by buildContentView.
     */
    private boolean showSimpleDialogWithContent(final Context context, String type, String content)
    {
        boolean result = false;
        
        if (context == null)
        {
            Logger.warn(TAG, "context is null ");
        }
        else
        {
            List<Permission> perList = PermissionManagerHolder.getInstance().getPermissionsByType(context, type);
            if (perList == null || perList.size() == 0)
            {
                Logger.warn(TAG, "showSimpleDialog: perList is null ");
            }
            else
            {
                TextView contentView = new TextView(context);
                contentView.setLineSpacing(DensityUtil.dip2px(context, 5), 1.2f);
                contentView.setTextColor(Color.parseColor("#838383"));
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                String tipText = "";
                // The caller's content fills BUSINESS_REPLACEMENT first, then the joined app names
                // fill PERMISSION_SOFT_REPLACEMENT. The result is rendered as HTML.
                tipText = context.getString(R.string.permission_simple_tip).replace("BUSINESS_REPLACEMENT", content);

                String appNames = joinAppNames(perList);
                tipText = tipText.replace("PERMISSION_SOFT_REPLACEMENT", appNames);

                Spanned tipSpanned = null;
                if (null != tipText)
                {
                    tipSpanned = Html.fromHtml(tipText);
                    contentView.setText(tipSpanned);
                }
                
                String title = "";
                if(type == null)
                {
                    title = context.getString(R.string.permission_first_dialog_title);
                }
                else
                {
                    title = context.getString(R.string.permission_dialog_title);
                }

                mDialog = new SimpleDialog.Builder(context).setTitle(title)
                        .setContentView(contentView, LayoutParams.WRAP_CONTENT).setCancelable(false)
                        .setNegativeButton(context.getString(R.string.permission_cancel), dismissListener)
                        .setPositiveButton(context.getString(R.string.permission_confirm), new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                onConfirm(context);
                                dismissDialog();
                            }
                        });
                mDialog.setCancelable(true, false);
                mDialog.setGravity(Gravity.CENTER, 0, 0);
                mDialog.show();
                
                int times = SettingsManager.getInstance().getInt(PERMISSION_TYPE_PREFIX+type, 0);
                times++;
                saveShowTimes(type, times);
                
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Joins the app names of entries that have a PermissionApp, adding the separator character
     * after each, then drops the trailing separator. Example: apps A and B give A或B; a list with
     * no apps gives an empty string.
     */
    private String joinAppNames(List<Permission> perList)
    {
        String appNames = "";
        if (perList != null && perList.size() > 0)
        {
            String softInfo = "";
            for (Permission per : perList)
            {
                PermissionApp app = per.getPermissionApp();
                if (app != null)
                {
                    softInfo += app.getAppName() + "或";
                }
            }

            if (softInfo.length() > 0)
            {
                // Removing exactly one char is enough because the separator is a single character.
                appNames = softInfo.substring(0, softInfo.length() - 1);
            }
        }
        return appNames;
    }

    /**
     * Builds the default dialog body: a grey 18sp TextView with 5dp extra line spacing, holding
     * buildTipText rendered from HTML.
     */
    public View buildContentView(final Context context, List<Permission> perList, String type)
    {
        TextView contentView = new TextView(context);
        contentView.setLineSpacing(DensityUtil.dip2px(context, 5), 1.0f);
        contentView.setTextColor(Color.parseColor("#838383"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        String tipText = "";
        tipText = buildTipText(context, perList, type);

        Spanned tipSpanned = null;
        if (null != tipText)
        {
            tipSpanned = Html.fromHtml(tipText);
            contentView.setText(tipSpanned);
        }

        return contentView;
    }

    /**
     * Fills BUSINESS_REPLACEMENT with a fixed phrase for each listed type, or with the app name
     * plus a suffix for a null type. Types not listed keep the template text at that placeholder.
     * The joined app names then fill PERMISSION_SOFT_REPLACEMENT.
     */
    private String buildTipText( final Context context, List<Permission> perList, String type)
    {
        String tipText = "";
        tipText = context.getString(R.string.permission_simple_tip);
        if(type == null)
        {
            tipText = tipText.replace("BUSINESS_REPLACEMENT",context.getString(R.string.app_name)+"部分功能");
        }
        else if("record".equals(type))
        {
            tipText = tipText.replace("BUSINESS_REPLACEMENT","麦克风");
        }
        else if("callnote".equals(type))
        {
            tipText = tipText.replace("BUSINESS_REPLACEMENT","读取最近联系人");
        }
        else if("call".equals(type))
        {
            tipText = tipText.replace("BUSINESS_REPLACEMENT","打电话");
        }
        else if("contact".equals(type))
        {
            tipText = tipText.replace("BUSINESS_REPLACEMENT","读取联系人");
        }
        else if("bootcomplete".equals(type))
        {
            tipText = tipText.replace("BUSINESS_REPLACEMENT","开机自启动");
        }
        else if("write_call_log".equals(type))
        {
            tipText = tipText.replace("BUSINESS_REPLACEMENT","删除通话记录");
        }
        else if("sms".equals(type))
        {
            tipText = tipText.replace("BUSINESS_REPLACEMENT","免费发送查询短信");
        }
        
        String appNames = joinAppNames(perList);
        tipText = tipText.replace("PERMISSION_SOFT_REPLACEMENT", appNames);
        return tipText;
    }
    
    /**
     * 点击确定按钮回调
     */
    public void onConfirm(final Context context)
    {
        // Fetches the list with a null type, whatever type the dialog was shown for.
        List<Permission> perList = PermissionManagerHolder.getInstance().getPermissionsByType(context, null);
        collectPackageNames(perList);
        // 只有一个权限需要设置启动对应手机安全软件的界面
        if (perList != null)
        {
            // More than one entry opens the app list screen and exactly one opens the setup screen
            // for that entry. An empty or null list opens nothing.
            if (perList.size() > 1)
            {
                PermissonSoftListActivity.start(context, null);
            }
            else if (perList.size() == 1)
            {
                PermissonSetupActivity.start(context,perList.get(0));
            }
        }
    }
    
    /**
     * Handler for the negative button: dismisses the dialog without opening any settings screen.
     */
    private final OnClickListener dismissListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismissDialog();
        }
    };

    /**
     * Clearing mDialog after dismiss is what lets the next show call pass the is-showing guard.
     */
    private void dismissDialog()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Entries without a PermissionApp are skipped.
     */
    private void collectPackageNames(List<Permission> perList)
    {
        if (perList == null || perList.size() == 0)
        {
            return;
        }
        ArrayList<String> appPackageNames = new ArrayList<String>();
        for (int i = 0; i < perList.size(); i++)
        {
            PermissionApp app = perList.get(i).getPermissionApp();
            if (app != null)
            {
                appPackageNames.add(app.getPackageName());
            }
        }
    }
}
