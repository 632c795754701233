// Stand-in for the WeChat open SDK's IWXAPI implementation together with the WeChat app it talks
// to. WeChat counts as installed when the package com.tencent.mm is installed; its open-API level
// is read from that package's meta-data "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION". A request
// sent is kept (getSentRequests) and answered as WeChat does: a moment later the app's
// <package>.wxapi.WXEntryActivity is started with the answer, which handleIntent hands to the
// handler. The answer's code is ERR_OK unless a test sets another (setReplyErrCode).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAppStandIn implements IWXAPI {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    private static int replyErrCode = BaseResp.ErrCode.ERR_OK;

    private final Context context;
    private String appId;
    private boolean registered;

    WXAppStandIn(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    public static List<BaseReq> getSentRequests() {
        return sentRequests;
    }

    public static void setReplyErrCode(int errCode) {
        replyErrCode = errCode;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        registered = isWXAppInstalled();
        return registered;
    }

    @Override
    public void unregisterApp() {
        registered = false;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return getWXAppSupportAPI() > 0;
    }

    @Override
    public int getWXAppSupportAPI() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE,
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean sendReq(final BaseReq req) {
        if (req == null || !registered || !isWXAppInstalled()) {
            return false;
        }
        sentRequests.add(req);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = replyErrCode;
                resp.transaction = req.transaction;
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || intent.getExtras() == null) {
            return false;
        }
        Bundle bundle = intent.getExtras();
        final int type = bundle.getInt("_wxapi_command_type", 0);
        if (bundle.containsKey("_wxapi_baseresp_errcode")) {
            handler.onResp(new SendMessageToWX.Resp(bundle));
            return true;
        }
        if (type != 0) {
            BaseReq req = new BaseReq() {
                @Override
                public int getType() {
                    return type;
                }
            };
            req.fromBundle(bundle);
            handler.onReq(req);
            return true;
        }
        return false;
    }
}
