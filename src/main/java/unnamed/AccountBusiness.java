/*
 * Sends account requests through one shared TelephonyClient and reports results as events on the
 * default EventBus, each tagged with a numeric event code. The requests cover nickname changes,
 * token login, sub-account SMS codes, adding and deleting sub-accounts, relationship and account
 * queries, and main-card updates. Each request method first checks its preconditions: logged-in
 * state via AccountManager, non-null accounts, network via NetworkUtil, and SIM presence for token
 * login. When a check fails, it posts a failure event itself instead of calling the client. Server
 * replies arrive later on the anonymous TelephonyListener, which posts under the code the request
 * side uses. Local and server failures therefore reach subscribers through one channel.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.text.TextUtils;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.boss.cmcc.data.AttributionAndOperatorInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.OperatorInfoConfigListData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyAccountInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyBizCommentList;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyBusiness;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyCheckLoginStatusData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyCombo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyDrawRedLottery;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyFee;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyFeeRecharge;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyFlow;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyFlowWhiteList;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyJsonFormatData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyOneMonthBill;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyPhoneInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyQueryCampaign;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyRechargeURL;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonySendSubSmsCodeData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonySmsInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonySubAccount;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyUnBindSubAccount;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyUserRelationShipList;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyWifiConfiguration;
import com.iflytek.mobiflow.R;

/**
 * 业务实现类
 */
public class AccountBusiness {
    /**
     * Evaluated once, when the class is first initialised, by asking ServerUrls.
     */
    private static String passportUrl = ServerUrls.getPassportUrl();
    /**
     * Lazily created shared instance; stays null until the first getInstance call.
     */
    private static AccountBusiness instance = null;
    /**
     * Client that carries every server request made here; its replies come back through
     * telephonyListener, registered in the constructor.
     */
    private TelephonyClient telephonyService;
    private AccountDataStore accountStore;
    /**
     * Context from whichever caller first built the instance; the listener uses it to load failure
     * tips from string resources, since callbacks receive no context of their own.
     */
    private Context context;

    /**
     * Returns the shared instance, building it on first use. Later calls ignore their context
     * argument, so the stored context and client always come from the first caller.
     */
    public static AccountBusiness getInstance(Context context) {
        if (instance == null) {
            instance = new AccountBusiness(context);
        }
        return instance;
    }

    private AccountBusiness(Context context) {
        // telephonyListener is set by a field initializer, and Java runs field initializers before
        // the constructor body, so the listener is already non-null when handed to the client
        // here.
        telephonyService = new TelephonyClient(context);
        telephonyService.setListener(telephonyListener);
        // The account store is fetched from AppInfo2 once and kept for the instance's lifetime.
        accountStore = AppInfo2.getInstance(context).getAccountDataStore();
        this.context = context;
    }


    /**
     * 更新昵称信息
     */
    public void updateNickName(Context context, AccountData mAccount, String nickName) {
        // Every local outcome uses event code 1028: status -1 when not logged in or mAccount is
        // null, status -2 when offline. The server's answer later arrives on onData under the same
        // 1028 code.
        boolean isLogin = AccountManager.isLoggedIn();

        if (isLogin && mAccount != null) {
            // 当前是否有可用的网络
            boolean hasValidNetwork = NetworkUtil.getInstance(context).isNetworkAvailable();
            if (hasValidNetwork) {

                // accIndex and the fourth argument are sent empty; only the user id and sid come
                // from mAccount. updateSubAccountNickName fills that same fourth slot with a
                // sub-account's user id.
                String accIndex = "";
                String userId = mAccount.getUserId();
                String sid = mAccount.getSid();
                String userToken = "";

                telephonyService.updateNickName(accIndex, userId, sid, userToken, nickName);
            } else {
                // Status -2 marks the offline case here, distinct from the -1 used when the user
                // is not logged in.
                EventBus.getDefault().post(new BaseResult<Object>(1028,
                        -2, context.getString(R.string.login_sms_network_unavaivale_tips), null));
            }

        } else {
            EventBus.getDefault().post(new BaseResult<Object>(1028,
                    -1, "用户没有登录", null));
        }

    }

    /**
     * 更新某一子账户的昵称
     * param mAccount 主账户
     * param subAccount 子账户
     * param nickName 子账户昵称
     */
    public void updateSubAccountNickName(Context context, AccountData mAccount, AccountData subAccount, String nickName) {
        // Same event code and same client call as updateNickName, but subAccount must also be
        // non-null. Its user id is passed in the fourth argument.
        boolean isLogin = AccountManager.isLoggedIn();

        if (isLogin && mAccount != null && subAccount != null) {
            // 当前是否有可用的网络
            boolean hasValidNetwork = NetworkUtil.getInstance(context).isNetworkAvailable();
            if (hasValidNetwork) {

                String accIndex = "";
                String userId = mAccount.getUserId();
                String sid = mAccount.getSid();

                String subUserId = subAccount.getUserId();

                telephonyService.updateNickName(accIndex, userId, sid, subUserId, nickName);
            } else {
                // Offline is posted with status -1 here, the same status as the not-logged-in
                // branch, rather than the -2 updateNickName uses.
                EventBus.getDefault().post(new BaseResult<Object>(1028,
                        -1, context.getString(R.string.login_sms_network_unavaivale_tips), null));
            }

        } else {
            EventBus.getDefault().post(new BaseResult<Object>(1028,
                    -1, "用户没有登录", null));
        }
    }

    /**
     * 根据token免密登录查询手机号
     *
     * @param requestToken 请求token
     */
    public void loginByToken(Context context, String requestToken) {

        // 不存在可用的sim卡
        boolean sim_card_exist = PhoneOperatorUtils.hasSim(context);
        // The SIM check runs before the network check and needs no logged-in user or account. Both
        // local failures post code 1022 with status -1, and only the message text differs.
        if (!sim_card_exist) {
            EventBus.getDefault().post(new BaseResult<Object>(1022,
                    -1, "sim卡不存在", null));
            return;
        }

        // 当前是否有可用的网络
        boolean hasValidNetwork = NetworkUtil.getInstance(context).isNetworkAvailable();
        if (hasValidNetwork) {
            // 有网络，发送请求
            String accIndex = "";
            // Only an empty accIndex and the token are sent; the reply comes back through
            // onPhoneInfo under code 1022.
            telephonyService.loginByToken(accIndex, requestToken);
        } else {
            EventBus.getDefault().post(new BaseResult<Object>(1022,
                    -1, "网络不存在", null));
        }
    }

    /**
     * 检测用户是否在离线登录有效期内，结果通过事件返回
     */
    public void checkOfflineLogin(Context context, AccountData mAccount) {
        // Answers entirely locally, without calling the client. The expiry test is delegated to
        // AccountServiceHolder and only runs when the user is logged in and mAccount is non-null.
        boolean isLogin = AccountManager.isLoggedIn();
        // The initial true is only a default; the logged-in branch overwrites it before reading
        // it, and the other branch never reads it.
        boolean isOverTime = true;

        if (isLogin && mAccount != null) {
            isOverTime = AccountServiceHolder.getInstance().isOfflineLoginExpired();//是否过期

            if (isOverTime) {// 不在离线期限内
                Logger.info("AccountBusinessImpl", "用户不在离线登录有效期");
                EventBus.getDefault().post(new BaseResult<Object>(1035,
                        -1, "用户不在离线登陆有效期内", null));
            } else {// 未超过离线期限
                Logger.info("AccountBusinessImpl", "用户在离线登录有效期");
                // Status -3 marks a login still inside the offline period. Expired and
                // not-logged-in both post -1, so -3 is the only status from this method that means
                // usable. onCheckLoginStatus also posts code 1035, with the server errorCode as
                // status.
                EventBus.getDefault().post(new BaseResult<Object>(1035,
                        -3, "用户处于离线登陆有效期内", null));
            }
        } else {
            Logger.info("AccountBusinessImpl", "用户木有登陆");
            EventBus.getDefault().post(new BaseResult<Object>(1035,
                    -1, "用户没有登陆", null));
        }
    }


    /**
     * 给关系账号或者被关系账号发送验证短息验证码
     * param mAccount 主账户
     * param subCcaller 某一子账户
     * param subRelationShipCode 某一子账户个关系账号关系
     */
    public void sendSubAccountSmsCode(final Context context, AccountData mAccount, String subCcaller, String subRelationShipCode) {
        boolean isLogin = AccountManager.isLoggedIn();
        // subCcaller must be non-empty as well. TextUtils.isEmpty treats null and "" alike, so
        // either posts code 1036 with -1, under the same not-logged-in message.
        // subRelationShipCode is passed on without any check.
        if (isLogin && mAccount != null && !TextUtils.isEmpty(subCcaller)) {
            // 当前是否有可用的网络
            boolean hasValidNetwork = NetworkUtil.getInstance(context).isNetworkAvailable();
            if (hasValidNetwork) {

                String accIndex = "";
                String userId = mAccount.getUserId();
                String sid = mAccount.getSid();

                // The server's answer comes back on onSendSubSmsCode, also under code 1036.
                telephonyService.sendSubAccountSmsCode(accIndex, userId, sid, subCcaller, subRelationShipCode);
            } else {
                EventBus.getDefault().post(new BaseResult<Object>(1036,
                        -2, context.getString(R.string.subaccount_network_unavaivale_tips), null));

            }
        } else {
            EventBus.getDefault().post(new BaseResult<Object>(1036,
                    -1, "账号未登录", null));
        }
    }


    /**
     * 校验子账户验证码添加子账户
     */
    public void addSubAccount(Context context, AccountData mAccount, String subCcaller, String subSendSmsCode, String subRelationCode, String subNickName) {
        // Failures here post a TelephonySubAccountResult rather than a BaseResult, the same type
        // onSubAccount posts under code 1025. Subscribers to that type therefore see both local
        // and server results. The SMS code, relation code and nickname are forwarded unchecked.
        boolean isLogin = AccountManager.isLoggedIn();

        if (isLogin && mAccount != null) {
            // 当前是否有可用的网络
            boolean hasValidNetwork = NetworkUtil.getInstance(context).isNetworkAvailable();
            if (hasValidNetwork) {

                String accIndex = "";
                String userId = mAccount.getUserId();
                String sid = mAccount.getSid();

                telephonyService.addSubAccount(accIndex, userId, sid, subCcaller, subSendSmsCode, subRelationCode, subNickName);
            } else {
                // The offline tip comes from resources, while the not-logged-in branch uses a
                // literal message.
                EventBus.getDefault().post(new TelephonySubAccountResult(1025,
                        -2, context.getString(R.string.subaccount_network_unavaivale_tips), null));
            }

        } else {
            EventBus.getDefault().post(new TelephonySubAccountResult(1025,
                    -1, "账号未登录", null));
        }
    }


    /**
     * 删除子账户
     */
    public void deleteSubAccount(Context context, AccountData mAccount, AccountData subAccount) {
        // Both accounts must be non-null. Local failures post code 1026, the code
        // onUnBindSubAccount uses for the server reply.
        boolean isLogin = AccountManager.isLoggedIn();

        if (isLogin && mAccount != null && subAccount != null) {
            // 当前是否有可用的网络
            boolean hasValidNetwork = NetworkUtil.getInstance(context).isNetworkAvailable();
            if (hasValidNetwork) {

                String accIndex = "";
                String userId = mAccount.getUserId();
                String sid = mAccount.getSid();

                // The sub-account's user id goes into the argument this method calls subUserId.
                String subUserId = subAccount.getUserId();

                telephonyService.deleteSubAccount(accIndex, userId, sid, subUserId);
            } else {
                // Offline uses the sub-account manager tip string, not the network tip used by the
                // add and SMS-code methods.
                EventBus.getDefault().post(new BaseResult<Object>(1026,
                        -2, context.getString(R.string.subaccount_manager_unavaivale_tips), null));
            }

        } else {
            EventBus.getDefault().post(new BaseResult<Object>(1026,
                    -1, "账号未登录", null));
        }
    }


    /**
     * 查询用户的所有关系
     */
    public void queryRelationShipList(Context context, AccountData mAccount) {
        // Local failures post code 1042 with literal messages; the list itself arrives on
        // onRelationShipList under the same code.
        boolean isLogin = AccountManager.isLoggedIn();

        if (isLogin && mAccount != null) {
            // 当前是否有可用的网络
            boolean hasValidNetwork = NetworkUtil.getInstance(context).isNetworkAvailable();
            if (hasValidNetwork) {

                String accIndex = "";
                String userId = mAccount.getUserId();
                String sid = mAccount.getSid();

                telephonyService.queryRelationShipList(accIndex, userId, sid);
            } else {
                // -2 for offline and -1 for not logged in, following the same status split as
                // updateNickName.
                EventBus.getDefault().post(new BaseResult<Object>(1042,
                        -2, "网络未连接", null));
            }

        } else {
            EventBus.getDefault().post(new BaseResult<Object>(1042,
                    -1, "账号未登录", null));
        }
    }


    /**
     * 查询当前用户的所有账户信息
     *      -- 包含主账户、子账户
     */
    public void queryAccountInfo(Context context, AccountData mAccount) {
        // Local failures are posted as TelephonyAccountResult with code 1027, matching the type
        // and code onAccountInfo uses for the server reply.
        boolean isLogin = AccountManager.isLoggedIn();

        if (isLogin && mAccount != null) {
            // 当前是否有可用的网络
            boolean hasValidNetwork = NetworkUtil.getInstance(context).isNetworkAvailable();
            if (hasValidNetwork) {

                String accIndex = "";
                String userId = mAccount.getUserId();
                String sid = mAccount.getSid();

                telephonyService.queryAccountInfo(accIndex, userId, sid);
            } else {
                EventBus.getDefault().post(new TelephonyAccountResult(1027,
                        -2, "网络未连接", null));
            }

        } else {
            EventBus.getDefault().post(new TelephonyAccountResult(1027,
                    -1, "账号未登录", null));
        }
    }


    /**
     * 更新主卡信息
     */
    public void updateMainCardInfo(Context context, AccountData mAccount, String mainCardAttribution, String mainCardOperator, String mainCardType) {
        // The attribution, operator and card-type strings are forwarded unchecked. The reply
        // returns on onAttributionAndOperatorInfo as code 1043. That callback posts BaseResult
        // typed to AttributionAndOperatorInfo, while the local failures here post
        // BaseResult<Object>.
        boolean isLogin = AccountManager.isLoggedIn();

        if (isLogin && mAccount != null) {
            // 当前是否有可用的网络
            boolean hasValidNetwork = NetworkUtil.getInstance(context).isNetworkAvailable();
            if (hasValidNetwork) {

                String accIndex = "";
                String userId = mAccount.getUserId();
                String sid = mAccount.getSid();

                telephonyService.updateMainCardInfo(accIndex, userId, sid, mainCardAttribution, mainCardOperator, mainCardType);
            } else {
                EventBus.getDefault().post(new BaseResult<Object>(1043,
                        -2, context.getString(R.string.subaccount_network_unavaivale_tips), null));
            }

        } else {
            EventBus.getDefault().post(new BaseResult<Object>(1043,
                    -1, "账号未登录", null));
        }
    }


    /**
     * Receives the client's replies. Implemented callbacks share one pattern. When errorCode is 0
     * and a payload is present, they post the payload with status 0 and the payload's own
     * description. When errorCode is 0 but the payload is null, they post -1 with a local message.
     * Any other errorCode is forwarded as the status with a local message. For example,
     * onSubAccount(0, null) posts TelephonySubAccountResult(1025, -1, add-fail tip, null). Empty
     * callbacks post nothing.
     */
    private TelephonyListener telephonyListener = new TelephonyListener() {

        /**
         * 登陆
         */
        @Override
        public void onPhoneInfo(int errorCode, TelephonyPhoneInfo telephonyPhoneInfo) {
            // On success the message is a fixed literal, not a description taken from the payload
            // as in the other callbacks.
            if (errorCode == 0) {
                if (telephonyPhoneInfo != null) {
                    EventBus.getDefault().post(new BaseResult<Object>(1022,
                            0, "获取手机号成功", telephonyPhoneInfo));
                } else {
                    EventBus.getDefault().post(new BaseResult<Object>(1022,
                            -1, "获取手机号失败", null));
                }

            } else {
                EventBus.getDefault().post(new BaseResult<Object>(1022,
                        errorCode, "获取手机号失败", null));
            }
        }

        @Override
        public void onCheckLoginStatus(int errorCode, TelephonyCheckLoginStatusData telephonyCheckLoginStatusData) {
            // Shares code 1035 with checkOfflineLogin. Here the status is the server errorCode, 0
            // on success, which never collides with that method's -1 and -3.
            if (errorCode == 0) {

                if (telephonyCheckLoginStatusData != null) {
                    EventBus.getDefault().post(new BaseResult<Object>(1035,
                            errorCode, telephonyCheckLoginStatusData.getDesc(), telephonyCheckLoginStatusData));
                } else {
                    EventBus.getDefault().post(new BaseResult<Object>(1035,
                            -1, "不在登陆状态，请重新登陆", null));
                }

            } else {
                EventBus.getDefault().post(new BaseResult<Object>(1035,
                        errorCode, "不在登陆状态，请重新登陆", null));
            }
        }

        /***************************************子账户管理**********************************************/

        @Override
        public void onSendSubSmsCode(int errorCode, TelephonySendSubSmsCodeData telephonySendSubSmsCodeData) {
            if (errorCode == 0) {

                if (telephonySendSubSmsCodeData != null) {
                    EventBus.getDefault().post(new BaseResult<Object>(1036,
                            errorCode, telephonySendSubSmsCodeData.getDesc(), telephonySendSubSmsCodeData));
                } else {
                    // An errorCode of 0 with a null payload is still treated as failure and
                    // reported with status -1.
                    EventBus.getDefault().post(new BaseResult<Object>(1036,
                            -1, context.getString(R.string.subaccount_send_sms_veirify_fail_tips), null));
                }

            } else {
                // Error 203604 gets its own tip string; every other nonzero code falls back to the
                // generic send-failure tip.
                if (203604 == errorCode) {
                    EventBus.getDefault().post(new BaseResult<Object>(1036,
                            errorCode, context.getString(R.string.subaccount_send_sms_veirify_out_tips), null));
                } else {
                    EventBus.getDefault().post(new BaseResult<Object>(1036,
                            errorCode, context.getString(R.string.subaccount_send_sms_veirify_fail_tips), null));
                }
            }
        }

        @Override
        public void onSubAccount(int errorCode, TelephonySubAccount subAccount) {
            if (errorCode == 0) {

                if (subAccount != null) {
                    EventBus.getDefault().post(new TelephonySubAccountResult(1025,
                            errorCode, subAccount.getDesc(), subAccount));
                } else {
                    EventBus.getDefault().post(new TelephonySubAccountResult(1025,
                            -1, context.getString(R.string.subaccount_add_fail_tips), null));
                }

            } else {
                // The server errorCode is kept as the status, so subscribers can distinguish
                // server failures from the local -1 and -2.
                EventBus.getDefault().post(new TelephonySubAccountResult(1025,
                        errorCode, context.getString(R.string.subaccount_add_fail_tips), null));
            }
        }

        @Override
        public void onUnBindSubAccount(int errorCode, TelephonyUnBindSubAccount telephonyUnBindSubAccount) {
            if (errorCode == 0) {

                if (telephonyUnBindSubAccount != null) {
                    EventBus.getDefault().post(new BaseResult<Object>(1026,
                            errorCode, telephonyUnBindSubAccount.getDesc(), telephonyUnBindSubAccount));
                } else {
                    EventBus.getDefault().post(new BaseResult<Object>(1026,
                            -1, context.getString(R.string.subaccount_manager_del_fail_tips), null));
                }

            } else {
                // Delete failures of every kind share the same delete-fail tip; only the status
                // separates them.
                EventBus.getDefault().post(new BaseResult<Object>(1026,
                        errorCode, context.getString(R.string.subaccount_manager_del_fail_tips), null));
            }

        }

        //查询主副用户状态
        @Override
        public void onAccountInfo(int errorCode, TelephonyAccountInfo accountInfo) {
            // Posts TelephonyAccountResult, not BaseResult, so it reaches the same subscribers as
            // queryAccountInfo's local failures.
            if (errorCode == 0) {

                if (accountInfo != null) {
                    EventBus.getDefault().post(new TelephonyAccountResult(1027,
                            errorCode, accountInfo.getDesc(), accountInfo));
                } else {
                    EventBus.getDefault().post(new TelephonyAccountResult(1027,
                            -1, "账号信息查询失败", null));
                }

            } else {
                EventBus.getDefault().post(new TelephonyAccountResult(1027,
                        errorCode, "账号信息查询失败", null));
            }
        }

        @Override
        public void onData(int errorCode, TelephonyData telephonyData) {
            // Uses code 1028, the code both nickname methods post on local failure, so save
            // results and precondition failures share one event code.
            if (errorCode == 0) {

                if (telephonyData != null) {
                    EventBus.getDefault().post(new BaseResult<Object>(1028,
                            errorCode, telephonyData.getDesc(), telephonyData));
                } else {
                    EventBus.getDefault().post(new BaseResult<Object>(1028,
                            -1, context.getString(R.string.subaccount_manager_save_fail_tips), null));
                }

            } else {
                EventBus.getDefault().post(new BaseResult<Object>(1028,
                        errorCode, context.getString(R.string.subaccount_manager_save_fail_tips), null));
            }
        }


        // Empty: replies of this kind are dropped without any event being posted.
        @Override
        public void onBizCommentList(int errorCode, TelephonyBizCommentList telephonyBizCommentList) {

        }


        @Override
        public void onFlow(int errorCode, TelephonyFlow telephonyFlow) {

        }

        @Override
        public void onFlowRecord(int errorCode, TelephonyFlow telephonyFlow) {

        }

        @Override
        public void onFee(int errorCode, TelephonyFee telephonyFee) {

        }

        @Override
        public void onFeeContent(int errorCode, TelephonyFee telephonyFee) {
            // Posts code 1020, which no request method in this class posts.
            if (errorCode == 0) {

                if (telephonyFee != null) {
                    EventBus.getDefault().post(new BaseResult<Object>(1020,
                            errorCode, telephonyFee.getDesc(), telephonyFee));
                } else {
                    EventBus.getDefault().post(new BaseResult<Object>(1020,
                            -1, "话费内容解析失败", null));
                }

            } else {
                EventBus.getDefault().post(new BaseResult<Object>(1020,
                        errorCode, "话费内容解析失败", null));
            }
        }

        @Override
        public void onCombo(int errorCode, TelephonyCombo telephonyCombo) {

        }

        @Override
        public void onOneMonthBill(int errorCode, TelephonyOneMonthBill telephonyOneMonthBill) {

        }

        @Override
        public void onBusiness(int errorCode, TelephonyBusiness telephonyBusiness) {

        }

        @Override
        public void onSmsInfo(int errorCode, TelephonySmsInfo telephonySmsInfo) {
            // Code 1032 is posted only by this callback; no request method here uses it.
            if (errorCode == 0) {
                if (telephonySmsInfo != null) {
                    EventBus.getDefault().post(new BaseResult<Object>(1032,
                            errorCode, telephonySmsInfo.getDesc(), telephonySmsInfo));
                } else {
                    EventBus.getDefault().post(new BaseResult<Object>(1032,
                            -1, "获取不到查询短信信息", null));
                }

            } else {
                EventBus.getDefault().post(new BaseResult<Object>(1032,
                        errorCode, "获取不到查询短信信息", null));
            }
        }

        @Override
        public void onFlowWhiteList(int errorCode, TelephonyFlowWhiteList telephonyFlowWhiteList) {

        }

        @Override
        public void onRelationShipList(int errorCode, TelephonyUserRelationShipList telephonyUserRelationShipList) {
            if (errorCode == 0) {

                if (telephonyUserRelationShipList != null) {
                    EventBus.getDefault().post(new BaseResult<Object>(1042,
                            errorCode, telephonyUserRelationShipList.getDesc(), telephonyUserRelationShipList));
                } else {
                    EventBus.getDefault().post(new BaseResult<Object>(1042,
                            -1, "获取不到关系列表为空", null));
                }

            } else {
                // This message differs from the null-payload case, so the two failure kinds can
                // also be told apart by text.
                EventBus.getDefault().post(new BaseResult<Object>(1042,
                        errorCode, "获取不到关系列表，返回值错误", null));
            }
        }

        @Override
        public void onRechargeUrl(int errorCode, TelephonyRechargeURL telephonyRechargeURL) {

        }

        @Override
        public void onDataB(int errorCode, TelephonyData telephonyData) {

        }

        // Empty, like onDataB: no event is posted for this reply.
        @Override
        public void onDataC(int errorCode, TelephonyData telephonyData) {

        }

        @Override
        public void onQueryCampaign(int errorCode, TelephonyQueryCampaign telephonyQueryCampaign) {
        }

        // Empty: these replies are dropped without any event.
        @Override
        public void onDrawRedLottery(int errorCode, TelephonyDrawRedLottery telephonyDrawRedLottery) {
        }


        @Override
        public void onDataD(int errorCode, TelephonyData telephonyData) {

        }


        // Empty: fee recharge replies post nothing.
        @Override
        public void onFeeRecharge(int errorCode, TelephonyFeeRecharge telephonyFeeRecharge) {

        }

        @Override
        public void onAttributionAndOperatorInfo(int errorCode, AttributionAndOperatorInfo attributionAndOperatorInfo) {
            // Every branch here posts BaseResult<AttributionAndOperatorInfo>, even the failure
            // branches where the payload is null.
            if (errorCode == 0) {

                if (attributionAndOperatorInfo != null) {
                    EventBus.getDefault().post(new BaseResult<AttributionAndOperatorInfo>(1043,
                            errorCode, attributionAndOperatorInfo.getDesc(), attributionAndOperatorInfo));
                } else {
                    EventBus.getDefault().post(new BaseResult<AttributionAndOperatorInfo>(1043,
                            -1, "主号卡信息更新失败", null));
                }

            } else {
                EventBus.getDefault().post(new BaseResult<AttributionAndOperatorInfo>(1043,
                        errorCode, "主号卡信息更新失败", null));
            }
        }


        // Empty, like the data callbacks that follow it: no event is posted.
        @Override
        public void onOperatorInfoConfig(int errorCode, OperatorInfoConfigListData operatorInfoConfigurationList) {

        }

        @Override
        public void onDataE(int errorCode, TelephonyData telephonyData) {

        }

        @Override
        public void onDataF(int errorCode, TelephonyData telephonyData) {

        }

        @Override
        public void onJsonFormatData(int callbackValue, int resultCode, TelephonyJsonFormatData telephonyJsonFormatData) {
            // Acts only when all three hold: resultCode 0, a non-null payload, and type 1059.
            // Anything else is ignored silently and posts no event, and callbackValue is never
            // read. When they hold, it stores UPLOADACCOUNT as true in SettingsManager; nothing in
            // this class sets it back to false.
            if (resultCode == 0 && telephonyJsonFormatData != null && telephonyJsonFormatData.getType() == 1059) {
                Logger.info("AccountBusinessImpl", "method onTelephonyJsonFormatData|errorCode=" + resultCode + "| telephonyJsonFormatData.getType()=" + telephonyJsonFormatData.getType());
                // 记录账号上传标记
                SettingsManager.getInstance().putBoolean("UPLOADACCOUNT", true) ;
            }
        }

        // Empty: Wi-Fi configuration replies produce no event.
        @Override
        public void onWifiConfiguration(int errorCode, TelephonyWifiConfiguration telephonyWifiConfiguration) {

        }
    };

}
