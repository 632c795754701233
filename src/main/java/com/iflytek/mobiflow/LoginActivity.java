/*
 * Runs the login screen in three ways: a phone number plus an SMS code typed by the user, a token
 * taken from the launching URI, or an offline check of a stored account. Each request goes out
 * through AccountBizManager or AccountBusiness. Its result comes back as a BaseResult on the
 * EventBus to LoginEventSubscriber, which updates the views and, on success, moves on to the
 * account-info query and then navigateAfterLogin. The loginInProgress flag, taken by
 * acquireLoginLock and cleared by resetLoginLock, stops a second request from starting while one
 * is pending. A Handler carries the SMS-code autofill, the resend countdown and the login-timeout
 * notice, fed by an SMS content observer, with an optional network receiver for retries.
 */
package com.iflytek.mobiflow;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.boss.cmcc.data.AccountInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyAccountInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyPhoneInfo;
import com.iflytek.guardstationlib.networkbroadcastreceiver.NetworkStatusChangeReceiver;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.guardstationlib.umeng.UmengActivity;
import com.iflytek.mobi.ui.activity.ForceCloseEvent;
import com.iflytek.mobiflow.query.QueryActivity;
import com.iflytek.ossp.alc.common.Resppkg;
import com.iflytek.ossp.alc.common.UserInfo;
import com.iflytek.setting.SettingManagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import unnamed.AccountBizManager;
import unnamed.AccountBusiness;
import unnamed.AccountManager;
import unnamed.AccountServiceHolder;
import unnamed.AccountSettingManager;
import unnamed.BaseResult;
import unnamed.ClickThrottle;
import unnamed.EvaluateManager;
import de.greenrobot.event.EventBus;
import unnamed.FixedValues;
import unnamed.FloatWindowUtil;
import unnamed.LogoffDialogLauncher;
import unnamed.Logger;
import unnamed.NetworkCondition;
import unnamed.NetworkSwitchUtil;
import unnamed.NetworkUtil;
import unnamed.NotificationHelper2;
import unnamed.PhoneOperatorUtils;
import unnamed.SettingsManager;
import unnamed.SmsContentObserver;
import unnamed.SmsInfo2;
import unnamed.StatisticsReporter;
import unnamed.TelephonyAccountResult;
import unnamed.ToastUtil;
import unnamed.UriTokenParser;

/**
 * 登录界面
 */
@SuppressWarnings("CanBeFinal")
public class LoginActivity extends UmengActivity
        implements
        View.OnClickListener {

    /**
     * Phone number from a successful number-lookup result (type 1022). It is put back into the
     * phone field when a token login fails in auto mode.
     */
    private String savedPhoneNumber;

    /**
     * Full-screen waiting panel. setWaitingVisible always shows exactly one of this panel and
     * loginLayout.
     */
    private LinearLayout loginWaitingLayout;
    private LinearLayout loginLayout;
    /**
     * Holds the manual phone and code inputs. switchLoginMode shows it in manual mode and hides it
     * in auto mode.
     */
    private LinearLayout manualLoginLayout;

    private ImageView phoneClearButton; // 手机号码输入框右边的清除按钮
    private ImageView smsClearButton; //验证码输入框右边的清除按钮
    /**
     * Enabled by updateLoginButton only when the phone is valid and a code is typed. setLoggingIn
     * swaps it with loggingInLayout.
     */
    private Button loginButton;
    private EditText smsCodeEdit;
    /**
     * Stays disabled while the resend countdown runs. The handler's countdown only advances while
     * this button is disabled.
     */
    private Button sendSmsButton;

    private TextView phoneErrorText;
    private TextView smsErrorText;

    private EditText phoneEdit;

    /**
     * Row shown in place of loginButton by setLoggingIn(true) while a code login is pending.
     */
    private RelativeLayout loggingInLayout;

    /**
     * Watches the SMS content URI and hands each new message body to the handler. Created once,
     * and nulled again in unregisterSmsObserver.
     */
    private SmsContentObserver smsObserver;
    /**
     * Used to cancel notification 1002, once at start-up and again when an offline check fails.
     */
    private NotificationHelper2 notificationHelper;

    /**
     * 登录模式
     * 自动和手动
     *
     */
    enum LoginMode {
        /**
         * 手动登录
         */
        MAUNUAL_LOGIN,
        /**
         * 自动登录
         */
        AUTO_LOGIN
    }

    /**
     * 该界面的登录模式
     * 默认为手动登录
     */
    private LoginMode loginMode = LoginMode.MAUNUAL_LOGIN;

    /**
     * 进入登录界面的来源
     *
     */
    enum FromSource {
        /**
         * 是从Viafly页面来登陆的
         */
        FROM_VIAFLY,
        /**
         * 来自自身
         */
        FORM_ITSELF,
        /**
         * 从注销过来
         */
        FORM_LOGOFF
    }

    // 默认从自己过来
    private FromSource fromSource = FromSource.FORM_ITSELF;
    // 退出提示
    private long lastBackPressTime = 0;

    /**
     * Passed unchanged to sendVerifyCode as the code-request type.
     */
    private char smsType = '3';
    /**
     * Gates the send-code button in onClick; a tap is dropped while isThrottled returns true.
     */
    private ClickThrottle clickThrottle;

    //获取验证码消息handler
    private Handler handler = new Handler() {
        // Message 1 carries an SMS body to autofill. Message 2 is one countdown tick, with the
        // seconds left in arg1. Message 3 is the login-timeout notice, posted by a 1027 result
        // with code 801702.
        @Override
        public void handleMessage(Message msg) {
            // Once the activity is finishing, messages are dropped, so pending countdown ticks
            // never touch the views of a closing screen.
            boolean finishing = isFinishing();
            if (finishing) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String smsBody = (String) msg.obj;
                    // fillSmsCodeFromText reads and writes the EditTexts, which is why the body is
                    // routed here instead of being used inside the observer callback.
                    fillSmsCodeFromText(smsCodeEdit, smsBody);
                    break;
                // Countdown trace: onSendSmsClick disables the button and posts arg1 60. Each tick
                // shows the number and reposts arg1-1 after one second, giving 60, 59, ... 1, then
                // 0, where the button is enabled and its label restored. A tick that finds the
                // button already enabled, for example after a failed send, is dropped and ends the
                // chain.
                case 2:
                    if (!sendSmsButton.isEnabled()) {
                        int times = msg.arg1;
                        String sendText = String.format(getString(R.string.sms_verify_btn_text_format), String.valueOf(times));
                        sendSmsButton.setText(sendText);
                        // The upper bound 60 matches the starting value posted by onSendSmsClick.
                        // A value above it, or below zero, ends the chain without re-enabling the
                        // button.
                        if (times <= 60 && times > 0) {
                            Message m = handler.obtainMessage(2, times - 1, 0);
                            handler.sendMessageDelayed(m, 1000L);
                        } else if (times == 0) {
                            setSendSmsButtonState(true);
                        }
                    }
                    break;
                // Timeout path: clears the lock and both busy views so the user can try again. The
                // net_2 statistic is reported only in auto mode.
                case 3:
                    if (loginMode == LoginMode.AUTO_LOGIN) {
                        StatisticsReporter.report(getApplication(), "FT01001",
                                "d_login_result", DKeyValue.KEY_FT01001_D_LOGIN_RESULT.net_2.toString());

                    }
                    loginInProgress = false;
                    setLoggingIn(loginInProgress);
                    setWaitingVisible(false);
                    ToastUtil.show(getApplication(), getString(R.string.login_exceed_time_text));
                    break;
                default:
                    break;
            }
        }
    };

    //是否支持自动登录
    private boolean autoLoginEnabled = ((FixedValues.getFixedValue() != 3) &&
            (FixedValues.getFixedValue() != 4) &&
            (FixedValues.getFixedValue() != 5) &&
            (FixedValues.getFixedValue() != 7));

    //注册获取短信验证码并且收短信观察者
    private void registerSmsObserver() {
        // The observer is created once and kept, while notificationHelper is replaced on each call.
        if (smsObserver == null) {
            // The body is handed to the handler as message 1, so fillSmsCodeFromText runs on the
            // handler's thread, the one that created this activity.
            smsObserver = new SmsContentObserver(this, new SmsContentObserver.Callback() {
                @Override
                public void onSmsReceived(int what, SmsInfo2 info) {
                    String smsBody = info.getBody();
                    Logger.debug("LoginActivity", info.toString());
                    handler.obtainMessage(1, smsBody).sendToTarget();
                }
            });
        }
        notificationHelper = new NotificationHelper2(this);
        Uri uri = Uri.parse("content://sms/");
        getContentResolver().registerContentObserver(uri, true, smsObserver);
        // The subscriber is registered here and unregistered in unregisterSmsObserver, so it
        // receives results only between onCreate and onDestroy.
        EventBus.getDefault().register(eventSubscriber);
    }

    //反注册获取短信验证码观察者和登录状态事儿的监听者
    private void unregisterSmsObserver() {
        // Nulling the observer lets a later registerSmsObserver build a fresh one.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        EventBus.getDefault().unregister(eventSubscriber);
        ToastUtil.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate first: initViews and every setter below dereference views. registerSmsObserver,
        // called next, creates notificationHelper, which the cancelById call near the end of this
        // method uses.
        setContentView(R.layout.login_main);
        //注册并且初始化
        registerSmsObserver();
        //初始化界面
        initViews();
        //登录中图标的旋转动画
        startLoadingAnimation();
        //注册点击事件监听者
        bindListeners();
        //发送短信验证码按钮点击事件设置
        setSendSmsButtonState(false);
        //设置手机号码输入框右边点击清除设置
        setPhoneClearVisible(false);
        //设置验证码输入框右边的点击清除设置
        setSmsClearVisible(false);
        //设置手机号码输入框下方的错误提示
        setPhoneErrorVisible(false);
        //设置验证码输入框下的错误提示
        setSmsErrorVisible(false);
        //更新登录按钮状态
        updateLoginButton();
        //状态--登录状态--设为未登录
        setLoggingIn(false);
        //切换登录界面的显示类型
        switchLoginMode(loginMode);
        //设置登录界面的等待转圈图案是否可见
        setWaitingVisible(false);
        //取消编号为1002的通知
        notificationHelper.cancelById(1002);
        //自动登陆打开
        if (autoLoginEnabled) {
            //解析进入来源
            parseFromSourceExtra();
            //从注销过来的
            if (fromSource == FromSource.FORM_LOGOFF) {
                // Logoff entry: the screen stays on manual input and starts no automatic login or
                // check.
                Logger.debug("LoginActivity", "this is from logoff");
                loginMode = LoginMode.MAUNUAL_LOGIN;
                //手动登陆
                switchLoginMode(loginMode);
                //不是从注销过来
            } else {
                // Any other entry: fromSource is derived from the URI token, then the screen
                // either fills a default number or checks the stored account offline.
                Logger.debug("LoginActivity", "this is from itself or viafly");
                //从intent获取token
                String token = getTokenFromIntent();
                //更新fromsoure
                updateFromSource(token);
                Logger.debug("LoginActivity", "账户相关缓存是否为空?" + (AccountServiceHolder.get() == null));
                //获取最新的账户信息
                boolean isGetUserInfo = AccountSettingManager.getInstance().restoreLastUser(this);
                //未登录
                if (!isGetUserInfo) {
                    // No stored user: the phone field is filled and validated, but no login
                    // starts; the user goes on by hand.
                    Logger.debug("LoginActivity", "未登录,调用取号接口");
                    fillDefaultAccount();
                    //已登录，进入离线校验
                } else {
                    Logger.debug("LoginActivity", "登陆过,直接进入离线校验");
                    // The first readAccount call only feeds the log line below.
                    boolean isAcountInfo = AccountManager.readAccount() != null;
                    Logger.debug("LoginActivity", "读取账户信息是否成功" + isAcountInfo);
                    // Stored user: the offline check answers as a 1035 result. That result
                    // navigates on codes 0 and -3 and shows the login form on any other code.
                    AccountBusiness.getInstance(getApplication()).checkOfflineLogin(getApplication(), AccountManager.readAccount());
                }
            }
        } else {
            // Without auto login the flow is the same, except that a missing stored user starts a
            // token login at once.
            parseFromSourceExtra();
            if (fromSource == FromSource.FORM_LOGOFF) {
                Logger.debug("LoginActivity", "this is from logoff");
                loginMode = LoginMode.MAUNUAL_LOGIN;
                //手动登陆
                switchLoginMode(loginMode);
                //不是从注销过来
            } else {
                Logger.debug("LoginActivity", "this is from itself or viafly");
                String token = getTokenFromIntent();
                updateFromSource(token);
                //获取最新账户信息
                boolean hasLastUser = AccountSettingManager.getInstance().restoreLastUser(this);
                //未登录则用token登录
                if (!hasLastUser) {
                    // The token may be empty here. The outcome arrives as a -101 result in the
                    // subscriber.
                    loginWithToken(token);
                    //已登录则进入离线校验
                } else {
                    AccountBusiness.getInstance(getApplication()).checkOfflineLogin(getApplication(), AccountManager.readAccount());
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // singleTop: a token link that comes while this screen shows logs in as in onCreate.
        setIntent(intent);
        String token = getTokenFromIntent();
        // Recomputes fromSource from the new URI. A non-empty token sends a later navigation to
        // SettingManagerActivity.
        updateFromSource(token);
        loginWithToken(token);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the first-entry setting each time this screen comes to the front.
        SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_FIRST_ENTER_APP", false);
    }

    /**
     * 通过token来判断是从Viafly界面进来的还是自己本身
     *
     * @param token token
     */
    private void updateFromSource(String token) {
        //token不存在，从自身进
        if (TextUtils.isEmpty(token)) {
            // An empty value covers both null and "", for example the "" that getTokenFromIntent
            // returns when the intent has no data URI.
            fromSource = FromSource.FORM_ITSELF;
            //token存在从viafly进
        } else {
            fromSource = FromSource.FROM_VIAFLY;
        }
    }

    /**
     * 从intent中获取viafly跳转过来携带的参数
     *
     * @return String
     */
    private String getTokenFromIntent() {
        // onNewIntent replaces the intent through setIntent, so this always reads the newest
        // launching URI.
        Intent viaflyIntent = getIntent();
        // Stays "" when the intent carries no data URI.
        String token = "";
        Uri uri = viaflyIntent.getData();
        if (uri != null) {
            token = UriTokenParser.getInstance().parseToken(uri);
        }
        return token;
    }

    /**
     * 解析从哪个地方来Viafly,FromItself
     */
    private void parseFromSourceExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            //看看intent里面有没有 extra From_Source
            String result = intent.getStringExtra("From_Source");
            if (!TextUtils.isEmpty(result)) {
                // Only a From_Source extra equal to From_LOGOFF_VALUE, in any letter case, selects
                // the logoff path. Any other value, a missing extra or a null intent falls back to
                // FORM_ITSELF.
                if (result.equalsIgnoreCase("From_LOGOFF_VALUE")) {
                    //从注销过来
                    fromSource = FromSource.FORM_LOGOFF;
                } else {
                    fromSource = FromSource.FORM_ITSELF;
                }
            } else {
                fromSource = FromSource.FORM_ITSELF;
            }
        } else {
            fromSource = FromSource.FORM_ITSELF;
        }
    }

    /**
     * 开始登录中图片旋转动画
     */
    private void startLoadingAnimation() {
        // Loads the rotate animation and starts it once, at creation, on the logining_iv icon.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        View logining = findViewById(R.id.logining_iv);
        logining.startAnimation(rotate);
    }

    /**
     * 使用token登录
     *
     * @param token token
     */
    private void loginWithToken(String token) {
        // Returns true when a login is already pending; the token is then dropped, not queued.
        boolean duplicated = acquireLoginLock();
        if (!duplicated) {
            //根据登录状态显示等待界面
            setWaitingVisible(loginInProgress);
            AccountBusiness.getInstance(this).loginByToken(LoginActivity.this, token);
        }
    }

    /**
     * 填入默认号码
     */
    private void fillDefaultAccount() {
        // setText fires the phone watcher registered in bindListeners, which validates this number
        // and updates both buttons as it would for typed input.
        String sn = "13900000000";
        setTextAndSelect(phoneEdit, sn);
        logNickName();
    }

    /**
     * 初始化点击注册的监听器
     */
    private void bindListeners() {
        findViewById(R.id.sms_verify_code_btn).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.no_login_btn).setOnClickListener(this);
        findViewById(R.id.login_error_feedback_tv).setOnClickListener(this);
        phoneClearButton.setOnClickListener(this);
        smsClearButton.setOnClickListener(this);
        //手机号码textfield
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs only at 11 characters, the most the LengthFilter from initViews
                // allows. For example, 10 digits hide the error and leave the send button
                // disabled, while 11 invalid digits show the error.
                boolean phoneNumValid = false;
                int len = s.length();
                //edittext非空，显示phoneClear
                setPhoneClearVisible(len > 0);
                if (len >= 11) {
                    String phoneNumber = s.toString();
                    phoneNumValid = isValidPhone(phoneNumber);
                    if (!phoneNumValid) {
                        setPhoneErrorVisible(true);
                        setPhoneClearVisible(true);
                    } else {
                        setPhoneErrorVisible(false);
                        setPhoneClearVisible(true);
                    }
                } else {
                    setPhoneErrorVisible(false);
                }
                // The send button follows phone validity on every edit, so it is enabled only for
                // a valid 11-character number.
                setSendSmsButtonState(phoneNumValid);
                updateLoginButton();
            }
        });
        //验证码textfield
        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // Any edit to the code hides the wrong-code message left by a 100004 result.
                setSmsClearVisible(len > 0);
                //更新登录按钮
                updateLoginButton();
                setSmsErrorVisible(false);
            }
        });
        findViewById(R.id.auto_login_btn).setOnClickListener(this);
    }

    /**
     * Called from both watchers and at start-up, so the login button always reflects both fields
     * together.
     */
    protected void updateLoginButton() {
        String phoneNumber = phoneEdit.getText().toString();
        String vderifyCode = smsCodeEdit.getText().toString();
        boolean phoneNumValid = isValidPhone(phoneNumber);
        if (phoneNumValid && !TextUtils.isEmpty(vderifyCode)) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        loginWaitingLayout = (LinearLayout) findViewById(R.id.login_waiting_layout);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        manualLoginLayout = (LinearLayout) findViewById(R.id.manual_login_layout);
        smsCodeEdit = (EditText) findViewById(R.id.sms_verify_code_ed);
        phoneClearButton = (ImageView) findViewById(R.id.login_phone_close_iv);
        smsClearButton = (ImageView) findViewById(R.id.login_sms_close_iv);
        phoneErrorText = (TextView) findViewById(R.id.phone_error_tv);
        smsErrorText = (TextView) findViewById(R.id.sms_error_tv);
        phoneEdit = (EditText) findViewById(R.id.account_ed);
        sendSmsButton = (Button) findViewById(R.id.sms_verify_code_btn);
        //限制连续点击
        clickThrottle = new ClickThrottle(500);
        loggingInLayout = (RelativeLayout) findViewById(R.id.logining_layout);
        sendSmsButton.setEnabled(false);
        // Caps the phone field at 11 characters. The phone watcher relies on this when it checks
        // len >= 11.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        loginButton = (Button) findViewById(R.id.login_btn);
        // The skip-login and auto-login buttons appear only when autoLoginEnabled is set;
        // otherwise they take no space.
        if (autoLoginEnabled) {
            findViewById(R.id.no_login_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.auto_login_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_login_btn).setVisibility(View.GONE);
            findViewById(R.id.auto_login_btn).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the SMS observer, the EventBus subscriber and any network receiver. The
        // observer and receiver steps do nothing if those were never registered.
        super.onDestroy();
        unregisterSmsObserver();
        unregisterNetworkReceiver();
    }

    /**
     * 获取登录锁
     * 已在登录中返回true，否则加锁并返回false
     *
     * @return boolean
     */
    private boolean acquireLoginLock() {
        // Example: with loginInProgress false, the flag is set and false is returned, so the
        // caller proceeds. A second call before resetLoginLock returns true, and that caller does
        // nothing.
        boolean duplicated = true;
        if (!loginInProgress) {
            duplicated = loginInProgress;
            loginInProgress = true;
        }
        return duplicated;
    }

    /**
     * Shared by the token, code, auto and SMS-request flows, so only one of them is pending at a
     * time. It is cleared by resetLoginLock in the subscriber's result cases and by the timeout
     * message.
     */
    private boolean loginInProgress = false;

    /**
     * 在字符串中匹配满足正则表达式的字符串
     *
     * @param source 字符内容
     * @param regex  正则表达式
     * @return list<String>
     */
    public static List<String> findRegexGroups(String source, String regex) {
        // Results are flattened: each match adds groups 0 through groupCount in order, so a
        // pattern with 3 groups yields 4 entries per match. Groups that did not take part add
        // null.
        List<String> resultList = new ArrayList<String>();
        Pattern pattern;
        // An invalid pattern throws PatternSyntaxException, which is swallowed, so the method
        // returns an empty list.
        try {
            //在字符串中匹配满足正则表达式的字符串
            pattern = Pattern.compile(regex);
            //找出满足pattern的result
            Matcher matcher = pattern.matcher(source);
            while (matcher.find()) {
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    String group = matcher.group(i);
                    resultList.add(group);
                }
            }
        } catch (PatternSyntaxException e) {
        }
        return resultList;
    }

    /**
     * 发送短信验证码按钮点击监听事件
     */
    public void onSendSmsClick(View sendSmsBtn) {
        String phoneNumber = phoneEdit.getText().toString();
        boolean isValidPhon = isValidPhone(phoneNumber);
        if (!isValidPhon) {
            return;
        }
        // The button must be disabled before the first tick is posted, because the handler's
        // countdown only advances while it is disabled.
        setSendSmsButtonState(false);
        smsCodeEdit.requestFocus();
        handler.obtainMessage(2, 60, 0).sendToTarget();

        //发送短信验证码
        requestSmsCode();
    }

    public void requestSmsCode() {
        //加锁
        boolean duplicated = acquireLoginLock();
        // The code request shares the login lock; its 106 result releases it.
        if (!duplicated) {
            //设置验证码框底下的error消失
            setSmsErrorVisible(false);
            String phoneNumber = phoneEdit.getText().toString();
            AccountBizManager.getInstance(this).sendVerifyCode(phoneNumber, smsType);
        }
    }

    private void handleSmsSendResult(int errCode, Resppkg resppkg) {
        // Status 000000 leaves the button disabled, so the countdown continues. 100011, any other
        // status or a null package re-enable the button at once, which also ends the countdown.
        if (resppkg != null && resppkg.getStatus().equalsIgnoreCase("000000")) {
            Logger.debug("LoginActivity", resppkg.getDescinfo());
        } else if (resppkg != null && resppkg.getStatus().equalsIgnoreCase("100011")) {
            Logger.debug("LoginActivity", resppkg.getDescinfo());
            setSendSmsButtonState(true);
        } else {
            Logger.debug("LoginActivity", resppkg == null ? "resppkg is null" : resppkg.getDescinfo());
            setSendSmsButtonState(true);
        }
    }

    public void onLoginClick(View loginBtn) {
        //加锁
        boolean duplicated = acquireLoginLock();
        if (!duplicated) {
            setLoggingIn(true);
            String phoneNumber = phoneEdit.getText().toString();
            String verifycode = smsCodeEdit.getText().toString();

            AccountBizManager.getInstance(this).login(phoneNumber, verifycode);
        }
    }

    /**
     * 跳过登录，进入下一个界面
     *
     * @param noLoginBtn View
     */
    public void onNoLogin(View noLoginBtn) {
        // Skips login entirely and opens the next screen chosen by fromSource.
        navigateAfterLogin(fromSource);
    }

    /**
     * 用手机号码自动登录
     *
     * @param phoneNumber PhoneNumber
     */
    public void autoLogin(String phoneNumber) {
        // Unlike loginWithToken, this shows no waiting panel itself. The 1022 handler shows it
        // from the lock state after calling here.
        boolean duplicated = acquireLoginLock();
        if (!duplicated) {
            AccountBizManager.getInstance(this).autoLogin(phoneNumber);
        }
    }


    @SuppressWarnings("UnusedParameters")
    protected void handleLoginCallback(int errCode, Resppkg resppkg) {
        // Token-login success path; it goes through the same saving and account query as the code
        // login.
        handleLoginResult(errCode, resppkg);
    }


    /**
     * 从短信中提取出验证码
     *
     * @param smsCodeEdit    EditText
     * @param smsBody 短信Body
     */
    private void fillSmsCodeFromText(EditText smsCodeEdit, String smsBody) {
        // Autofill runs only while the phone field holds a valid number, so messages that arrive
        // before a number is entered are ignored.
        String phoneNumberString = phoneEdit.getText().toString();
        boolean isValidePhone = isValidPhone(phoneNumberString);
        if (!isValidePhone) {
            return;
        }
        // Groups: 1 is an optional leading bracketed signature, 2 is the digits after the keyword,
        // 3 is an optional trailing signature. groupCount is 3, so one match gives 4 list entries.
        String smsIdentifierRegex = "(【.*达人.*】.*|【示例科技】.*){0,1}验证码[^0-9]*([0-9]*).*(【.*达人.*】|【示例科技】){0,1}";
        List<String> asList = findRegexGroups(smsBody, smsIdentifierRegex);
        // Size 4 means exactly one match, and the code is entry 2. Example: a body with the
        // keyword followed by 123456 puts 123456 in entry 2, which goes into the field.
        if (asList != null && asList.size() == 4) {
            // Clearing and then setting the text fires the code watcher, which refreshes the login
            // button and hides the code error.
            smsCodeEdit.setText("");
            String text = asList.get(2);
            smsCodeEdit.setText(text);
            int index = smsCodeEdit.getText().toString().length();
            smsCodeEdit.setSelection(index);
        }
    }

    /**
     * 设置文本并且将游标放到文本的末尾
     *
     * @param editText edittext
     * @param text     文本
     */
    private void setTextAndSelect(EditText editText, String text) {
        // Null or empty text leaves the field unchanged; for example, a null savedPhoneNumber
        // keeps whatever the user typed.
        if (editText == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        editText.setText(text);
        int index = editText.getText().toString().length();
        editText.setSelection(index);
    }

    /**
     * 登录过后进入下一个界面
     *
     * @param comeFrom FromSource
     */
    public void navigateAfterLogin(FromSource comeFrom) {
        // FORM_ITSELF and FORM_LOGOFF go to QueryActivity, and FROM_VIAFLY goes to
        // SettingManagerActivity. Both finish this screen.
        switch (comeFrom) {
            case FORM_ITSELF:
            case FORM_LOGOFF:
                startActivityAndFinish(QueryActivity.class);
                break;
            case FROM_VIAFLY:
                startActivityAndFinish(SettingManagerActivity.class);
                break;
            default:
                break;
        }
        // Logged in again: a later session error may show the logoff dialog again.
        SettingsManager.getInstance().putBoolean("ISEXISTWITHSESSIONERROR", false);
        // Sent on every navigation, including the skip-login path through onNoLogin.
        Intent intent = new Intent("com.iflytek.mobiflow.ACTION_LOG_IN");
        sendBroadcast(intent);
    }

    /**
     * 进入下一个页面并finish当前页面
     *
     * @param cls Class
     */
    public void startActivityAndFinish(Class<?> cls) {
        // Calling finish after startActivity removes the login screen from the back stack, so Back
        // from the next screen does not return here.
        Intent intent = new Intent(LoginActivity.this, cls);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_login_btn:
                String phoneNumber = phoneEdit.getText().toString();
                // With an empty phone field, an auto-login tap does nothing.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    autoLogin(phoneNumber);
                }
                break;
            case R.id.no_login_btn:
                // The skip-login button starts a token login with a fixed token string rather than
                // navigating at once; the outcome arrives as a -101 result.
                loginWithToken("NO_LOGIN_TOKEN_PLACEHOLDER");
                break;
            case R.id.login_phone_close_iv:
                phoneEdit.getText().clear();
                break;
            case R.id.login_sms_close_iv:
                smsCodeEdit.getText().clear();
                break;
            case R.id.sms_verify_code_btn:
                // Taps that the throttle rejects are dropped.
                if (!clickThrottle.isThrottled()) {
                    onSendSmsClick(v);
                }
                break;
            case R.id.login_btn:
                onLoginClick(v);
                break;
            case R.id.login_error_feedback_tv:
                onFeedbackClick();
                break;
            default:
                break;
        }
    }

    /**
     * 发送短信验证码按钮状态
     *
     * @param enabled Boolean
     */
    public void setSendSmsButtonState(boolean enabled) {
        // Only enabling resets the label; disabling keeps whatever countdown text is shown.
        if (enabled) {
            sendSmsButton.setText(getText(R.string.login_sms_verify_btn_text));
        }
        sendSmsButton.setEnabled(enabled);
    }

    /**
     * 验证手机号
     *
     * @param phoneNumberString 手机号
     * @return boolean
     */
    private boolean isValidPhone(String phoneNumberString) {
        // The single validity rule shared by both watchers, the send and autofill checks and the
        // login button.
        return PhoneOperatorUtils.isPhoneNumber(phoneNumberString);
    }

    private void handleLoginResult(int errCode, Resppkg resppkg) {
        // Code 0 with a package saves the user and starts the account query, whose 1027 result
        // completes the login. 100004 marks the code as wrong, and any other code hides that
        // message.
        if (errCode == 0) {
            if (resppkg != null) {
                Logger.debug("LoginActivity", resppkg.getDescinfo());
                UserInfo userinfo = resppkg.getUserinfo();
                saveUserInfo(userinfo);
                queryAccountInfo();
            }
        } else if (errCode == 100004) {
            setSmsErrorVisible(true);
        } else {
            setSmsErrorVisible(false);
        }
    }

    /**
     * 查询主账号的账户信息
     */
    private void queryAccountInfo() {
        // Runs after saveUserInfo in handleLoginResult, so readAccount is called after the new
        // main account has been saved.
        AccountData account = AccountManager.readAccount();
        AccountBusiness.getInstance(getApplication()).queryAccountInfo(getApplication(), account);
    }

    /**
     * 保存用户信息
     *
     * @param userinfo UserInfo
     */
    private void saveUserInfo(UserInfo userinfo) {
        if (userinfo != null) {
            SettingsManager s = SettingsManager.getInstance();
            //把UserId设置给LAST_USER_ID
            s.putString("S_SET_LAST_USER_ID", userinfo.getUserid());
            AccountSettingManager.getInstance().restoreLastUser(this);
            AccountManager.setLoginState(true);
            // The main account is rebuilt from the login response. The 1027 result later adds
            // owner details and sub-accounts to it.
            AccountData accountData = AccountData.buildMainAccountData();
            accountData.setUserId(userinfo.getUserid());
            accountData.setSid(userinfo.getSid());
            accountData.setNickName(userinfo.getNickName());
            accountData.setPhoneNumber(userinfo.getPhone());
            //保存主账号的信息
            AccountManager.saveAccount(accountData);
        }
    }

    private void logNickName() {
        // Logs the stored nickname when an account exists; called after the default number is
        // filled in.
        AccountData account = AccountManager.readAccount();
        if (account != null) {
            Logger.debug("LoginActivity", account.getNickName());
        }
    }

    private void handleTelephonyAccounts(TelephonyAccountResult restultEvent) {
        // A null event or null data skips every update, and nothing is saved.
        boolean requestTelephonyAccountResultOK = (restultEvent != null
                && restultEvent.data != null);
        if (requestTelephonyAccountResultOK) {
            //获取服务器返回的所有的账号信息
            TelephonyAccountInfo telephonyAccounts = restultEvent.data;
            //本地主账号
            AccountData mainAccountData = AccountManager.readAccount();
            //返回的账号list
            List<AccountInfo> accountInfoList = telephonyAccounts.getAccountInfoList();
            // Without a stored main account, the server's list is ignored and nothing is saved.
            if (mainAccountData != null && telephonyAccounts != null) {
                //遍历list
                for (AccountInfo accountInfo : accountInfoList) {
                    // Each entry's isowner value decides its use: 1 overwrites the main account's
                    // fields, 2 appends a new sub-account, and any other value is only logged.
                    String attribution = accountInfo.getAttribution();
                    String brand = accountInfo.getBrand();
                    String caller = accountInfo.getCaller();
                    String isowner = accountInfo.getIsowner();
                    String nickname = accountInfo.getNickname();
                    String operators = accountInfo.getOperators();
                    String userid = accountInfo.getUserid();
                    String postpayflag = accountInfo.getPostpayflag();
                    String relatype = accountInfo.getRelatype();
                    Logger.debug("LoginActivity",
                            "handleTelephonyAccountInfoResultEvent : "
                                    + "accountInfo [ "
                                    + "attribution="
                                    + attribution
                                    + ",brand="
                                    + brand
                                    + ",caller="
                                    + caller
                                    + ",isowner="
                                    + isowner
                                    + ",nickname="
                                    + nickname
                                    + ",operators="
                                    + operators
                                    + ",userid="
                                    + userid
                                    + ",postpayflag="
                                    + postpayflag
                                    + ",relatype="
                                    + relatype + "");
                    //isowner==1，主账号
                    if (isowner.equalsIgnoreCase("1")) {
                        mainAccountData.setAttribution(attribution);
                        mainAccountData.setBrand(brand);
                        mainAccountData.setNickName(nickname);
                        mainAccountData.setOperator(operators);
                        mainAccountData.setPhoneNumber(caller);
                        mainAccountData.setUserId(userid);
                        mainAccountData.setRelation(relatype);
                        mainAccountData.setPostpayflag(postpayflag);
                        //isowner==2，子账号
                    } else if (isowner.equalsIgnoreCase("2")) {
                        AccountData subAccountData = AccountData.buildSubAccountData();
                        subAccountData.setAttribution(attribution);
                        subAccountData.setBrand(brand);
                        subAccountData.setNickName(nickname);
                        subAccountData.setOperator(operators);
                        subAccountData.setPhoneNumber(caller);
                        subAccountData.setUserId(userid);
                        // Sub-accounts get an empty sid here, while the main one keeps the sid set
                        // by saveUserInfo.
                        subAccountData.setSid("");
                        subAccountData.setRelation(relatype);
                        subAccountData.setPostpayflag(postpayflag);
                        //把sub信息加入mainAccountData
                        mainAccountData.addSubAccountData(subAccountData);
                    }
                }
                //保存主账号
                AccountManager.saveAccount(mainAccountData);
            }
        }
    }

    private void switchLoginMode(LoginMode mode) {
        // Only the manual input panel's visibility changes; auto mode hides it.
        switch (mode) {
            case MAUNUAL_LOGIN:
                manualLoginLayout.setVisibility(View.VISIBLE);
                break;
            case AUTO_LOGIN:
                manualLoginLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 释放登录锁
     */
    public void resetLoginLock() {
        // Called at the start of each handled result type in the subscriber, so the next request
        // can proceed.
        loginInProgress = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to onBackPressedExit instead of the default key handling; every other key gets
        // the default handling.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressedExit();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void onBackPressedExit() {
        // Two presses within 2000 ms exit. lastBackPressTime starts at 0, so the first press
        // always shows the tip; a second press 1500 ms later finishes the screen.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            String exitTips = getString(R.string.login_exit_tips);
            ToastUtil.show(getApplication(), exitTips);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 设置手机号码输入框右边的清除按钮是否可见
     *
     * @param show boolean
     */
    private void setPhoneClearVisible(boolean show) {
        if (show) {
            phoneClearButton.setVisibility(View.VISIBLE);
        } else {
            phoneClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置验证码输入框右边的清除按钮是否可见
     *
     * @param show boolean
     */
    private void setSmsClearVisible(boolean show) {
        if (show) {
            smsClearButton.setVisibility(View.VISIBLE);
        } else {
            smsClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置手机号码输入框下方的错误提示是否可见
     *
     * @param show Boolean
     */
    private void setPhoneErrorVisible(boolean show) {
        if (show) {
            phoneErrorText.setVisibility(View.VISIBLE);
        } else {
            phoneErrorText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置验证码输入框下方的错误提示是否可见
     *
     * @param show Boolean
     */
    private void setSmsErrorVisible(boolean show) {
        if (show) {
            smsErrorText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike the phone error's GONE, keeps this message's space, so the layout
            // below does not move when it toggles.
            smsErrorText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置登录/登录中按钮的显示
     *
     * @param show Boolean
     */
    private void setLoggingIn(boolean show) {
        if (show) {
            // The login button and the logging-in row always toggle as a pair, so exactly one of
            // them is visible.
            loginButton.setVisibility(View.GONE);
            loggingInLayout.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            loggingInLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置等待界面和登录界面的显示
     *
     * @param v boolean
     */
    private void setWaitingVisible(boolean v) {
        // Callers often pass loginInProgress, so the waiting panel follows the lock state.
        if (v) {
            loginWaitingLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        } else {
            loginWaitingLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void reportLoginResult(BaseResult data) {
        // 验证码登录统计
        if (data.type == 101) {
            switch (data.errorCode) {
                case -2:
                case -1:
                    break;
                case 0:
                    StatisticsReporter.report(getApplication(), "FT01001", "d_login_result", DKeyValue.KEY_FT01001_D_LOGIN_RESULT.manual_0.toString());
                    break;
                default:
                    StatisticsReporter.report(getApplication(), "FT01001", "d_login_result", DKeyValue.KEY_FT01001_D_LOGIN_RESULT.manual_1.toString());
                    break;
            }
            // 在线登录统计
        } else if (data.type == -101) {
            switch (data.errorCode) {
                case -2:
                case -1:
                    break;
                case 0:
                    StatisticsReporter.report(getApplication(), "FT01001", "d_login_result", DKeyValue.KEY_FT01001_D_LOGIN_RESULT.net_0.toString());
                    break;
                // A 999997 token-login code is reported as net_2 only when there is no network;
                // with a network it goes unreported.
                case 999997:
                    int networkType = NetworkUtil.getInstance(getApplicationContext()).getNetworkType();
                    if (networkType == NetworkUtil.TYPE_NONE) {
                        StatisticsReporter.report(getApplication(), "FT01001", "d_login_result", DKeyValue.KEY_FT01001_D_LOGIN_RESULT.net_2.toString());
                    }
                    break;
                default:
                    StatisticsReporter.report(getApplication(), "FT01001", "d_login_result", DKeyValue.KEY_FT01001_D_LOGIN_RESULT.net_1.toString());
                    break;
            }
            // 离线校验统计
        } else if (data.type == 1035) {
            switch (data.errorCode) {
                case -2:
                case -1:
                    break;
                case 0:
                    StatisticsReporter.report(getApplication(), "FT01001", "d_login_result", DKeyValue.KEY_FT01001_D_LOGIN_RESULT.check_0.toString());
                    break;
                default:
                    StatisticsReporter.report(getApplication(), "FT01001", "d_login_result", DKeyValue.KEY_FT01001_D_LOGIN_RESULT.check_1.toString());
                    break;
            }
        }
    }


    /**
     * 登录界面点击反馈处理
     */
    private void onFeedbackClick() {
        // Opens the feedback prompt only when the network is connected; otherwise a network tip is
        // shown.
        NetworkUtil networkUtils = NetworkUtil.getInstance(this);
        boolean networkConnected = networkUtils.isConnected();
        // 网络已连接
        if (networkConnected) {
            EvaluateManager.getInstance(this).showFeedbackEvaluate();
        } else {
            //提示检查网络
            ToastUtil.show(this, "呃，网络不给力，检查一下网络吧");
        }
    }

    /**
     * 网络改变广播接收类
     */
    private Wifi2MobileNetworkReceiver networkReceiver;

    /**
     * 注册网络改变接收器
     */
    private void registerNetworkReceiver() {
        // Registered at most once. It is only reached after a -5 send-code result while a network
        // is up and the user did not come from logoff.
        if (networkReceiver == null) {
            IntentFilter inf = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new Wifi2MobileNetworkReceiver();
            registerReceiver(networkReceiver, inf);
        }
    }

    /**
     * 取消注册的网络改变的接收器
     */
    private void unregisterNetworkReceiver() {
        // Does nothing when no receiver is registered. Nulling the field allows a later
        // registration.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Wifi切换2G/3G网络事件,切换为2G/3G网络之后
     */
    public static class Wifi2MobileEvent {

    }

    /**
     * Wifi切换2G/3G网络接收器
     */
    public class Wifi2MobileNetworkReceiver extends NetworkStatusChangeReceiver {

        @Override
        protected void addConditions(List<NetworkCondition> conditionList) {
            // The base receiver collects its conditions through this hook; a null list gets none.
            if (conditionList != null) {
                conditionList.add(new MobileNetworkCondition());
            }
        }
    }

    /**
     * Wifi转换mobile的网络条件
     */
    public class MobileNetworkCondition implements NetworkCondition {

        @Override
        public boolean isMatch(NetworkInfo network, NetworkInfo lastNetwork) {
            // Matches only a switch from Wi-Fi to mobile, as NetworkSwitchUtil judges from the
            // current and previous network info.
            return NetworkSwitchUtil.isWifiToMobile(network, lastNetwork);
        }

        @Override
        public void onMatch() {
            // Posted on the EventBus, so LoginEventSubscriber performs the retry.
            EventBus.getDefault().post(new Wifi2MobileEvent());
        }
    }

    /**
     * Built with the activity, so registerSmsObserver can register it during onCreate.
     */
    private LoginEventSubscriber eventSubscriber = new LoginEventSubscriber();

    /**
     * Receives EventBus events for this screen: the network switch, force close, and every
     * login-flow result.
     */
    public class LoginEventSubscriber {

        /**
         * 处理Wifi转3G事件
         * 切换为2G／3G网络之后用token登录
         *
         * @param wifi2Mobile Wifi2MobileEvent
         */
        public void onEventMainThread(Wifi2MobileEvent wifi2Mobile) {
            // Re-enables the send button and stops listening, so one network switch triggers one
            // retry. It then logs in with the intent's token.
            setSendSmsButtonState(true);
            // 注销网络变更接收器
            unregisterNetworkReceiver();
            String token = getTokenFromIntent();
            loginWithToken(token);
        }

        public void onEventMainThread(ForceCloseEvent event) {
            // The flag makes later BaseResults bypass LogoffDialogLauncher; navigateAfterLogin
            // clears it.
            SettingsManager.getInstance().putBoolean("ISEXISTWITHSESSIONERROR", true);
        }

        public void onEventMainThread(BaseResult data) {
            // While no session error is recorded, LogoffDialogLauncher sees each result first; if
            // it handles the result, the flow below is skipped. Once the flag is set, every result
            // goes to the switch.
            boolean isExistWithSessionError = SettingsManager.getInstance().getBoolean("ISEXISTWITHSESSIONERROR", false);
            if (!isExistWithSessionError && LogoffDialogLauncher.handleEvent(LoginActivity.this, data)) {
                // SESSION正常
                SettingsManager.getInstance().putBoolean("ISEXISTWITHSESSIONERROR", false);
            } else {
                switch (data.type) {
                    //在线登陆
                    case -101: {
                        // The lock is released before any UI update, so a retry started by the
                        // user from this result can acquire it.
                        resetLoginLock();
                        // 在线登陆统计
                        reportLoginResult(data);
                        // 不可见
                        setWaitingVisible(false);

                        switch (data.errorCode) {
                            // -2 only shows the server's message.
                            case -2: {
                                ToastUtil.show(getApplication(), data.message);
                            }
                            break;
                            // The waiting panel was hidden above and is shown again here, so on
                            // success it stays visible through the account query that
                            // handleLoginCallback starts.
                            case 0: {
                                // 成功
                                setWaitingVisible(true);
                                handleLoginCallback(data.errorCode, (Resppkg) data.data);
                            }
                            break;
                            default: {
                                // 失败
                                if (loginMode == LoginMode.AUTO_LOGIN) {
                                    // 更改登录模式
                                    loginMode = LoginMode.MAUNUAL_LOGIN;
                                    switchLoginMode(loginMode);
                                    setTextAndSelect(phoneEdit, savedPhoneNumber);
                                    smsCodeEdit.getText().clear();
                                }
                                break;
                            }
                        }
                    }
                    break;
                    //登陆验证码
                    case 101: {
                        resetLoginLock();
                        // 登陆统计
                        reportLoginResult(data);
                        //登录按钮恢复
                        setLoggingIn(false);

                        switch (data.errorCode) {
                            // -1 shows the server's message, hides the code error and re-enables
                            // sending.
                            case -1: {
                                ToastUtil.show(getApplication(), data.message);
                                handleLoginResult(data.errorCode, (Resppkg) data.data);
                                setSendSmsButtonState(true);
                            }
                            break;
                            case 0: {
                                // 成功
                                if (!acquireLoginLock()) {
                                    setLoggingIn(true);
                                    handleLoginResult(data.errorCode, (Resppkg) data.data);
                                }
                            }
                            break;
                            case 100004: {
                                // 验证码错误
                                handleLoginResult(data.errorCode, (Resppkg) data.data);
                                setSendSmsButtonState(true);
                                break;
                            }
                            default: {
                                // 失败
                                String errMessage = getString(R.string.login_fail_tips);
                                ToastUtil.show(getApplication(), errMessage);
                                handleLoginResult(data.errorCode, (Resppkg) data.data);
                                setSendSmsButtonState(true);
                                break;
                            }
                        }
                    }
                    break;
                    //获取验证码
                    case 106: {
                        resetLoginLock();
                        switch (data.errorCode) {
                            // -6 drops any network watch, shows the feedback tip and re-enables
                            // sending.
                            case -6: {
                                unregisterNetworkReceiver();
                                ToastUtil.show(getApplicationContext(), getString(R.string.send_verify_error_feedback_tips));
                                setSendSmsButtonState(true);
                            }
                            break;
                            // -5 with a network up asks the user to switch network. Unless the
                            // user came from logoff, it also watches for a Wi-Fi to mobile switch
                            // that retries through Wifi2MobileEvent. With no network, only the
                            // feedback tip is shown.
                            case -5: {
                                NetworkUtil networkUtils = NetworkUtil.getInstance(LoginActivity.this);
                                boolean isNetworkConnected = NetworkUtil.isNetworkAvailable(getApplicationContext());
                                if (isNetworkConnected) {
                                    // 提示切换网络，并监听网络切换
                                    ToastUtil.show(getApplication(), getString(R.string.send_verify_error_switch_network_tips));
                                    if (fromSource != FromSource.FORM_LOGOFF) {
                                        registerNetworkReceiver();
                                    }
                                } else {
                                    ToastUtil.show(getApplication(), getString(R.string.send_verify_error_feedback_tips));
                                }
                                setSendSmsButtonState(true);
                            }
                            break;
                            // -4 marks the phone number as invalid below its field.
                            case -4: {
                                setPhoneErrorVisible(true);
                                setSendSmsButtonState(true);
                            }
                            break;
                            case -2:
                            case -1: {
                                ToastUtil.show(getApplication(), data.message);
                                setSendSmsButtonState(true);
                            }
                            break;
                            // 0 leaves the button state to the response status checked in
                            // handleSmsSendResult.
                            case 0: {
                                handleSmsSendResult(data.errorCode, (Resppkg) data.data);
                            }
                            break;
                            // 999997 shows the timeout tip and re-enables sending.
                            case 999997: {
                                ToastUtil.show(getApplicationContext(), getString(R.string.send_verify_error_timeout_tips));
                                setSendSmsButtonState(true);
                            }
                            break;
                            default: {
                                ToastUtil.show(getApplicationContext(), data.message);
                                setSendSmsButtonState(true);
                                break;
                            }
                        }
                        break;
                    }
                    //取号
                    case 1022: {
                        resetLoginLock();
                        // After the release loginInProgress is false, so this hides the waiting
                        // panel; on success it is shown again once autoLogin takes the lock.
                        setWaitingVisible(loginInProgress);
                        switch (data.errorCode) {
                            case 0: {
                                TelephonyPhoneInfo result = (TelephonyPhoneInfo) data.data;
                                // 获取当前使用的手机号码
                                if (result != null && !TextUtils.isEmpty(result.getPhoneNumber())) {
                                    savedPhoneNumber = result.getPhoneNumber();
                                    autoLogin(savedPhoneNumber);
                                    setWaitingVisible(loginInProgress);
                                }
                            }
                            break;
                            // Any failure to get the number falls back to an offline check of the
                            // stored account, done under the lock.
                            default: {
                                boolean isAcquireLoginLock = acquireLoginLock();
                                if (!isAcquireLoginLock) {
                                    setWaitingVisible(loginInProgress);
                                    AccountBusiness.getInstance(getApplication()).checkOfflineLogin(getApplication(), AccountManager.readAccount());
                                }
                            }
                            break;
                        }
                        break;
                    }
                    //账户信息
                    case 1027: {
                        resetLoginLock();

                        switch (data.errorCode) {
                            case 0: {
                                // Only a TelephonyAccountResult carries the account list; any
                                // other BaseResult with code 0 navigates without merging accounts.
                                if (data instanceof TelephonyAccountResult) {
                                    handleTelephonyAccounts((TelephonyAccountResult) data);
                                }

                                // Stores the success time before leaving the screen.
                                SettingsManager.getInstance().putLong("com.iflytek.mobi.FLOW_LOGIN_SUCCESS_TIME", System.currentTimeMillis());
                                SettingsManager.getInstance().putLong("com.iflytek.mobi.FLOW_LOGIN_SUCCESS_TIME", System.currentTimeMillis());

                                Logger.info("LoginActivity",
                                        "login success: " + System.currentTimeMillis());

                                navigateAfterLogin(fromSource);
                            }
                            break;
                            case 801702: {
                                // 通过handler提示登录超时
                                handler.sendEmptyMessage(3);
                                AccountManager.setLoginState(false);
                                break;
                            }
                            default: {
                                // 所有失败
                                setLoggingIn(false);
                                setWaitingVisible(false);
                                AccountManager.setLoginState(false);
                                break;
                            }
                        }
                        break;
                    }
                    //离线校验登陆
                    case 1035: {
                        resetLoginLock();
                        //离线校验统计
                        reportLoginResult(data);

                        switch (data.errorCode) {
                            // -3 is handled like 0: the login state is set and the screen
                            // navigates.
                            case -3: {
                                AccountManager.setLoginState(true);
                                navigateAfterLogin(fromSource);
                            }
                            break;
                            case 0: {
                                AccountManager.setLoginState(true);
                                navigateAfterLogin(fromSource);
                            }
                            break;
                            default: {
                                // 失败
                                loginInProgress = false;
                                setWaitingVisible(loginInProgress);
                                AccountManager.setLoginState(false);
                                notificationHelper.cancelById(1002);
                                FloatWindowUtil.hideFloatWindow(getApplicationContext());
                                break;
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }
}
