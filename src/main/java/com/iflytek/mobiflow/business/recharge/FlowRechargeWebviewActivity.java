/*
 * Hosts the flow recharge web pages and gives their scripts MobiFlowJsBridge as the object
 * MobiFlowInterface. Through it a page can open the share dialog, open the points centre, encrypt
 * or decrypt a string with a timestamp, read the account's base node, and start a payment. Payment
 * is the only path that does not return directly. startPay runs the payment on a new thread and
 * wraps the raw result, together with the page's callback name, in a PayResult. It posts that to
 * handler, which pulls out the status code and calls the named JavaScript function in mWebView.
 */
package com.iflytek.mobiflow.business.recharge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.webview.WebViewActivity;
import com.iflytek.mobiflow.business.pointexchange.view.PointCenterActivity;
import com.iflytek.share.ShareUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlipayHelper;
import unnamed.AccountManager;
import unnamed.BaseNodeBuilder;
import unnamed.BitmapSaver;
import unnamed.FlowRechargeEncrypter;
import unnamed.Logger;
import unnamed.StoragePaths;
import unnamed.WeChatShareUtils;

/**
 *@ClassName FlowRechargeWebviewActivity
 *@Description 流量充值
 */
public class FlowRechargeWebviewActivity extends WebViewActivity {

    @Override
    protected void initWebView() {
        super.initWebView();
        WeChatShareUtils.register(getBaseContext(), "YOUR_WECHAT_APP_ID");
        // Page scripts reach the bridge as window.MobiFlowInterface, and only the methods
        // annotated with @JavascriptInterface can be called from them.
        addJavascriptInterface(mWebView, new MobiFlowJsBridge(), "MobiFlowInterface");
    }

    /**
     * The webView argument is not used, so the bridge is always added to mWebView.
     */
    private void addJavascriptInterface(WebView webView, MobiFlowJsBridge mobiFlowJsBridge, String mobiFlowInterface) {
        mWebView.addJavascriptInterface(mobiFlowJsBridge,mobiFlowInterface);
    }

    /**
     * WebView calls these methods on its own background thread, not the main thread, and passes
     * JSON strings as arguments. pay goes back to the main thread through handler before it
     * touches mWebView.
     */
    public class MobiFlowJsBridge {
        @android.webkit.JavascriptInterface
        public void share(String json) {
            String wxtitle = "";
            String wxcontent = "";
            String wxpic = "";
            String wxurl = "";
            String defaultpic = "";
            String defaultcontent = "";

            // optString returns an empty string for a missing key, so only malformed JSON stops
            // the share, after it is logged.
            try {
                JSONObject jsonObject = new JSONObject(json);
                wxtitle = jsonObject.optString("wxtitle");
                wxcontent = jsonObject.optString("wxcontent");
                wxpic = jsonObject.optString("wxpic");
                wxurl = jsonObject.optString("wxurl");
                defaultpic = jsonObject.optString("defaultpic");
                defaultcontent = jsonObject.optString("defaultcontent");
            } catch (JSONException e) {
                Logger.error("FlowRechargeWebviewActivity", "MobiFlowJavaScriptInterface:share() running wrong!");
                return;
            }

            // Each image is saved under the MD5 of a fixed key, so every share overwrites the same
            // two cache files.
            String imagePathForOurWeChat = "wxImageBitmap";
            Bitmap wxImageBitmap = BitmapSaver.loadBitmap(wxpic);
            BitmapSaver.saveBitmapToFile(wxImageBitmap, StoragePaths.cacheDir, new Md5FileNameGenerator().generate(imagePathForOurWeChat), true);

            String imagePathForQZone = "shareImageBitmap";
            Bitmap shareImageBitmap = BitmapSaver.loadBitmap(defaultpic);
            BitmapSaver.saveBitmapToFile(shareImageBitmap, StoragePaths.cacheDir, new Md5FileNameGenerator().generate(imagePathForQZone), true);

            // These URIs rebuild the paths from the same cache directory and generated names used
            // when saving, so a change to either side must be made to both.
            Uri imageUriForOurWeChat = Uri.parse(StoragePaths.cacheDir + new Md5FileNameGenerator().generate(imagePathForOurWeChat));
            Uri imageUriForQZone = Uri.parse(StoragePaths.cacheDir + new Md5FileNameGenerator().generate(imagePathForQZone));

            // The first title, text and image go to the WeChat fields. The other text slot gets
            // defaultcontent and wxurl joined by a newline, with the second image; for example,
            // defaultcontent "A" and wxurl "B" give "A", a newline, then "B".
            ShareUtils.launchShareActivityWithDialog(getApplicationContext(), wxtitle, wxcontent, imageUriForOurWeChat,
                    defaultcontent + "\n" + wxurl,
                    wxurl, imageUriForQZone,null,null,null);
        }

        @android.webkit.JavascriptInterface
        public void goToPointCenterPage() {
            //打开积分中心界面
            Intent intent = new Intent(FlowRechargeWebviewActivity.this, PointCenterActivity.class);
            startActivity(intent);
        }

        /**
         * Expects {"str":...,"timestamp":...}. A missing key is passed on as an empty string, and
         * malformed JSON returns "" without calling the encrypter.
         */
        @android.webkit.JavascriptInterface
        public String encrypt(String json) {
            String encryptedStr = "";
            try {
                JSONObject jObj = new JSONObject(json);
                String str = jObj.optString("str");
                String timeStamp = jObj.optString("timestamp");
                encryptedStr = FlowRechargeEncrypter.encryptRequest(str,timeStamp);
            } catch (JSONException e) {
                Logger.debug("FlowRechargeWebviewActivity", "encrypt:json wrong");
            }
            return encryptedStr;
        }

        /**
         * Uses the same JSON shape as encrypt and also returns "" on malformed input.
         */
        @android.webkit.JavascriptInterface
        public String decrypt(String json) {
            String decryptedStr = "";
            try {
                JSONObject jObj = new JSONObject(json);
                String str = jObj.optString("str");
                String timeStamp = jObj.optString("timestamp");
                decryptedStr = FlowRechargeEncrypter.decryptResponse(str,timeStamp);
            } catch (JSONException e) {
                Logger.debug("FlowRechargeWebviewActivity", "decrypt:json wrong");
            }
            return decryptedStr;
        }

        /**
         * Returns at once, and the outcome arrives later as a call to the page function named
         * functionName.
         */
        @android.webkit.JavascriptInterface
        public void pay(String json, String functionName) {
            startPay(FlowRechargeWebviewActivity.this, json, functionName);
        }

        /**
         * Builds the common request node from the stored account's phone number, user id and sid,
         * and returns it wrapped as {"base": {...}}. putOpt skips a null node, which would leave
         * "{}".
         */
        @JavascriptInterface
        public String getbasenode() {
            String caller;
            AccountData mainAccount = AccountManager.readAccount();
            caller = mainAccount.getPhoneNumber();
            String userId = mainAccount.getUserId();
            String sid = mainAccount.getSid();

            BaseNodeBuilder baseNodeBuilder = new BaseNodeBuilder(getApplicationContext());
            JSONObject baseJsonObject = baseNodeBuilder.build(caller, userId, sid);

            JSONObject baseJsonNode = new JSONObject();

            try {
                baseJsonNode.putOpt("base", baseJsonObject);
            } catch (JSONException e) {
                Logger.debug("FlowRechargeWebviewActivity", "MobiFlowJavaScriptInterface:getbasenode() running wrong!");
            }
            return baseJsonNode.toString();
        }
    }

    /**
     * payinfo is read with getString, so a missing key throws and is logged, and the payment still
     * starts with an empty payInfo.
     */
    private void startPay(final Activity activity, String json, final String callBackFunction) {
        String payInfo = "";
        try {
            JSONObject jObj = new JSONObject(json);
            payInfo = jObj.getString("payinfo");
        } catch (JSONException e) {
            Logger.debug("FlowRechargeWebviewActivity", "payInfo() running wrong!");
        }

        // A final copy is needed because payInfo is reassigned inside the try block, so the
        // anonymous Runnable cannot capture it.
        final String payInfoTemp = payInfo;

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // alipay.pay returns its result string directly, so it runs on this worker thread
                // rather than on the UI thread.
                AlipayHelper alipay = new AlipayHelper(activity);
                String result = alipay.pay(payInfoTemp);
                PayResult alipayResultObj = new PayResult(result, callBackFunction);

                // what = 1 is the only case handleMessage acts on, and the PayResult carries the
                // callback name across threads.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = alipayResultObj;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Holds the raw payment result together with the name of the JavaScript function that receives
     * its status.
     */
    class PayResult {
        private String result;
        private String callBackFunction;

        public PayResult(String thePayResult, String theFunctionName) {
            result = thePayResult;
            callBackFunction = theFunctionName;
        }

        public String getResult() {
            return result;
        }
        public String getCallBackFunction() {
            return callBackFunction;
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and
     * handleMessage can call mWebView.loadUrl.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult alipayResult = (PayResult) msg.obj;

                    //functionName
                    String function = alipayResult.getCallBackFunction();

                    // 获取交易状态码
                    String resultStatus = "6001";
                    // resultStatus keeps the default 6001 when the raw result is empty or has no
                    // piece starting with resultStatus.
                    String rawResult = alipayResult.getResult();

                    if (!TextUtils.isEmpty(rawResult)) {
                        // For example, "resultStatus={1234};memo={}" splits into two pieces. The
                        // first starts with resultStatus, and the text between "resultStatus={"
                        // and the last "}" is "1234". A later matching piece would overwrite an
                        // earlier one.
                        String[] resultParams = rawResult.split(";");
                        for (String resultParam : resultParams) {
                            if (resultParam.startsWith("resultStatus")) {
                                String prefix = "resultStatus={";
                                resultStatus = resultParam.substring(resultParam.indexOf(prefix)
                                        + prefix.length(), resultParam.lastIndexOf("}"));
                            }
                        }
                    }

                    // With function "onPay" and status "1234", this loads javascript:onPay('1234')
                    // and passes the status as a string literal.
                    String callBack = "javascript:" + function + "('" + resultStatus + "')";
                    mWebView.loadUrl(callBack);
                }
            }
        };
    };
}
