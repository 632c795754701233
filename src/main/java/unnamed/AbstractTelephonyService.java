/*
 * Checks login state and network connectivity before handing each query to a TelephonyClient, and
 * reports every outcome to subscribers as EventBus events tagged with a numeric event ID. When a
 * precondition fails, the error result is posted at once; otherwise the client answers later
 * through the listener callbacks, each of which tags its reply with an event ID and calls
 * dispatchResult. dispatchResult first reacts to account-wide error codes, then routes six IDs to
 * notify methods that post either a success result carrying the response data or a failure result
 * with a fixed message. The client is created and bound to the listener in the constructor, so
 * every query and every reply goes through that one instance.
 */
package unnamed;

import android.content.Context;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.business.common.SmsAnalysisErrorType;
import com.iflytek.business.common.SmsAnalysisQueryType;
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

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for telephony queries; posts the results as events.
 */
public abstract class AbstractTelephonyService {

    /**
     * Created once in the constructor and shared by all query methods; its replies arrive through
     * the listener field below.
     */
    protected TelephonyClient client;

    /**
     * Keyed by a Long; as a ConcurrentHashMap it rejects null keys and null values and can be read
     * and written from several threads without outside locking.
     */
    protected Map<Long, AccountData> accounts = new ConcurrentHashMap<>();

    public AbstractTelephonyService(Context context) {
        // Field initializers, including the anonymous listener declared at the end of the class,
        // run before this constructor body, so listener is already non-null when it is registered
        // here.
        client = new TelephonyClient(context);
        client.setListener(listener);
    }

    /**
     * Queries the recharge page URL of the main account.
     */
    public void queryRechargeUrl(Context context, AccountData mainAccount) {
        // A null mainAccount is treated the same as being logged out, so the not-logged-in result
        // is posted instead of a NullPointerException being thrown.
        if (AccountManager.isLoggedIn() && mainAccount != null) {
            // No request is sent while offline; the caller learns of the failure only through the
            // posted event, with code -2, whereas a missing login yields code -1.
            if (NetworkUtil.getInstance(context).isConnected()) {
                // The main account's user ID and sid identify the caller; the empty fourth
                // argument is where queryRechargeUrlForSub passes the sub account's user ID
                // instead.
                client.queryRechargeUrl("", mainAccount.getUserId(), mainAccount.getSid(), "", "102");
            } else {
                // Failures use the same event ID 1033 as the reply handled by notifyRechargeUrl,
                // so one subscriber sees both outcomes and tells them apart by the code.
                EventBus.getDefault().post(
                        new BaseResult<>(1033, -2, "\u7f51\u7edc\u672a\u8fde\u63a5", null));
            }
        } else {
            // Login is checked before connectivity, so a logged-out user who is also offline gets
            // code -1, not -2.
            EventBus.getDefault().post(
                    new BaseResult<>(1033, -1, "\u8d26\u53f7\u672a\u767b\u5f55", null));
        }
    }

    /**
     * Reports an SMS analysis error.
     */
    public void querySmsAnalysis(Context context, AccountData mainAccount, String servicePlan,
            SmsInfo2 reqSmsInfo, SmsInfo2 respSmsInfo, SmsAnalysisErrorType smsAnalysisErrorType,
            SmsAnalysisQueryType smsAnalysisQueryType) {
        // Once the login and network checks pass, reqSmsInfo, respSmsInfo and both enum arguments
        // are dereferenced without a null check, so callers must pass non-null values.
        if (AccountManager.isLoggedIn() && mainAccount != null) {
            if (NetworkUtil.getInstance(context).isConnected()) {
                // TimeUtil.format is given the pattern text directly, and the string it returns is
                // sent as the feedback timestamp.
                String timestamp = TimeUtil
                        .format("yyyy-MM-dd HH:mm:ss");
                // Besides the account credentials, the request carries the user's attribution and
                // operator from AccountManager, the body and address of both the request and the
                // reply SMS, and the mCode of each enum, so changes to SmsInfo2 or to those enums
                // change the payload.
                client.sendSmsAnalysisFeedback("", mainAccount.getUserId(), mainAccount.getSid(),
                        AccountManager.getUserAttribution(),
                        AccountManager.getUserOperator(), servicePlan,
                        reqSmsInfo.getBody(), respSmsInfo.getBody(),
                        reqSmsInfo.getAddress(), respSmsInfo.getAddress(),
                        timestamp, smsAnalysisErrorType.mCode, smsAnalysisQueryType.mCode);
            } else {
                // Unlike the recharge URL queries, the offline case here uses code -1, the same as
                // the logged-out case, so subscribers to 1037 can tell the two apart only by the
                // message.
                EventBus.getDefault().post(
                        new BaseResult<>(1037, -1, "\u7f51\u7edc\u672a\u8fde\u63a5", null));
            }
        } else {
            EventBus.getDefault().post(
                    new BaseResult<>(1037, -1, "\u8d26\u53f7\u672a\u767b\u5f55", null));
        }
    }

    /**
     * Queries the recharge page URL of a sub account.
     */
    public void queryRechargeUrlForSub(Context context, AccountData mainAccount, AccountData subAccount) {
        // Only mainAccount is null-checked; subAccount must be non-null because its user ID is
        // read below.
        if (AccountManager.isLoggedIn() && mainAccount != null) {
            if (NetworkUtil.getInstance(context).isConnected()) {
                // The request matches queryRechargeUrl except that the fourth argument names the
                // sub account, and the reply is posted under the same event 1033, so the event ID
                // alone does not show which account the URL belongs to.
                client.queryRechargeUrl("", mainAccount.getUserId(), mainAccount.getSid(), subAccount.getUserId(),
                        "102");
            } else {
                EventBus.getDefault().post(
                        new BaseResult<>(1033, -2, "\u7f51\u7edc\u672a\u8fde\u63a5", null));
            }
        } else {
            EventBus.getDefault().post(
                    new BaseResult<>(1033, -1, "\u8d26\u53f7\u672a\u767b\u5f55", null));
        }
    }

    /**
     * Queries the SMS info of the account.
     */
    protected void querySmsInfo(Context context, AccountData accountData, String msgType, String brand,
            String operator) {
        // Protected so that subclasses supply msgType, brand and operator; the reply arrives as
        // event 1032 and, when it succeeds, is stored by notifySmsInfo rather than posted.
        if (AccountManager.isLoggedIn() && accountData != null) {
            if (NetworkUtil.getInstance(context).isConnected()) {
                client.querySmsInfo("", accountData.getUserId(), accountData.getSid(), "", msgType, brand,
                        operator);
            } else {
                // Offline and logged-out both post code -1 under 1032, the same ID that
                // notifySmsInfo uses for failed replies.
                EventBus.getDefault().post(
                        new BaseResult<>(1032, -1, "\u7f51\u7edc\u672a\u8fde\u63a5", null));
            }
        } else {
            EventBus.getDefault().post(
                    new BaseResult<>(1032, -1, "\u8d26\u53f7\u672a\u767b\u5f55", null));
        }
    }

    /**
     * Queries the campaigns.
     */
    public void queryCampaign(Context context) {
        // The campaign query needs no login or account, so only connectivity is checked and every
        // identifier argument is empty.
        if (NetworkUtil.getInstance(context).isConnected()) {
            client.queryCampaign("", "", "");
        } else {
            // The failure is posted as a TelephonyJsonResult rather than a BaseResult, matching
            // the type that notifyCampaign posts for event 1052.
            EventBus.getDefault().post(
                    new TelephonyJsonResult(
                            1052, -1, "\u7f51\u7edc\u672a\u8fde\u63a5", null));
        }
    }

    /**
     * Dispatches a query result by its event type.
     */
    protected void dispatchResult(int eventID, int errorCode, TelephonyData data) {
        // Runs before the switch, so a reply with errorCode 100011 for event 1020 first clears the
        // stored account, and then notifyFeeContent posts BaseResult(1020, 100011, message, null);
        // this step runs for every event ID, including those the switch ignores.
        handleErrorCode(errorCode);
        // Only six IDs have a notify method here; other IDs passed in by the listener, such as
        // 1001 or 1002, reach only handleErrorCode unless a subclass overrides this protected
        // method.
        switch (eventID) {
            case 1020:
                notifyFeeContent(errorCode, data);
                break;
            case 1032:
                notifySmsInfo(errorCode, data);
                break;
            case 1033:
                notifyRechargeUrl(errorCode, data);
                break;
            case 1034:
                notifyFlowWhiteList(errorCode, data);
                break;
            case 1037:
                notifySmsAnalysis(errorCode, data);
                break;
            case 1052:
                notifyCampaign(errorCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Posts event 1052 as a TelephonyJsonResult; the cast relies on the data arriving through
     * onJsonResult, which passes TelephonyJsonFormatData, and any other TelephonyData subtype here
     * would throw ClassCastException.
     */
    private void notifyCampaign(int errorCode, TelephonyData data) {
        // Success needs both a zero error code and non-null data; a zero code without data is
        // reported as code -1, while a nonzero code is passed through unchanged.
        if (errorCode == 0) {
            if (data != null) {
                EventBus.getDefault().post(
                        new TelephonyJsonResult(
                                1052, 0,
                                data.getDesc(), (TelephonyJsonFormatData) data));
            } else {
                EventBus.getDefault().post(
                        new TelephonyJsonResult(
                                1052, -1, "\u6d3b\u52a8\u67e5\u8be2\u5931\u8d25", null));
            }

        } else {
            EventBus.getDefault().post(
                    new TelephonyJsonResult(
                            1052, errorCode, "\u6d3b\u52a8\u67e5\u8be2\u5931\u8d25", null));
        }
    }

    /**
     * Follows the same three-way pattern as notifyCampaign, under event 1037 and posted as a
     * BaseResult that carries the feedback response.
     */
    private void notifySmsAnalysis(int errorCode, TelephonyData data) {
        if (errorCode == 0) {
            if (data != null) {
                EventBus.getDefault().post(
                        new BaseResult<>(1037,
                                0, data.getDesc(), data));
            } else {
                EventBus.getDefault().post(
                        new BaseResult<>(1037, -1,
                                "\u77ed\u4fe1\u89e3\u6790\u9519\u8bef\u53cd\u9988\u63a5\u53e3\u9519\u8bef", null));
            }

        } else {
            EventBus.getDefault().post(
                    new BaseResult<>(1037, errorCode,
                            "\u77ed\u4fe1\u89e3\u6790\u9519\u8bef\u53cd\u9988\u63a5\u53e3\u9519\u8bef", null));
        }

    }

    /**
     * Handles error codes that need special treatment.
     */
    private void handleErrorCode(int errorCode) {
        // 100011 is the one code acted on here; the account is cleared through
        // AccountSettingManager, and the caller still goes on to post its result afterwards.
        switch (errorCode) {
            case 100011:
                AccountSettingManager.getInstance().clearAccount();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the fee content query result.
     */
    private void notifyFeeContent(int errorCode, TelephonyData data) {
        // Code 0 with data posts code 0 with the data's own description as the message; code 0
        // without data posts -1; any other code is forwarded as is, with a fixed message and no
        // data.
        if (errorCode == 0) {
            if (data != null) {
                EventBus.getDefault().post(
                        new BaseResult<>(1020, 0,
                                data.getDesc(), data));
            } else {
                EventBus.getDefault().post(
                        new BaseResult<>(1020, -1, "\u8bdd\u8d39\u5185\u5bb9\u89e3\u6790\u5931\u8d25", null));
            }

        } else {
            EventBus.getDefault().post(
                    new BaseResult<>(1020, errorCode, "\u8bdd\u8d39\u5185\u5bb9\u89e3\u6790\u5931\u8d25", null));
        }
    }

    /**
     * Posts the recharge page URL query result.
     */
    private void notifyRechargeUrl(int errorCode, TelephonyData data) {
        // Follows the same pattern for event 1033, which also carries the precondition failures
        // posted by both recharge URL queries.
        if (errorCode == 0) {
            if (data != null) {
                EventBus.getDefault().post(
                        new BaseResult<>(1033, 0,
                                data.getDesc(), data));
            } else {
                EventBus.getDefault().post(
                        new BaseResult<>(1033, -1, "\u83b7\u53d6\u4e0d\u5230\u5145\u503c\u9875\u5730\u5740", null));
            }

        } else {
            EventBus.getDefault().post(
                    new BaseResult<>(1033, errorCode, "\u83b7\u53d6\u4e0d\u5230\u5145\u503c\u9875\u5730\u5740",
                            null));
        }

    }

    /**
     * On success the SMS info is saved and no event is posted.
     */
    private void notifySmsInfo(int errorCode, TelephonyData data) {
        // Unlike the other notify methods, success posts nothing: a TelephonySmsInfo is handed to
        // SmsQueryCodeManager.saveOnlineMessage, and non-null data of any other type is dropped
        // without a trace.
        if (errorCode == 0) {
            if (data != null) {
                if (data instanceof TelephonySmsInfo) {
                    SmsQueryCodeManager.saveOnlineMessage((TelephonySmsInfo) data);
                }
            } else {
                // Only failures reach subscribers of 1032; a reply with code 0 and null data is
                // reported as code -1.
                EventBus.getDefault().post(
                        new BaseResult<>(1032, -1, "\u83b7\u53d6\u4e0d\u5230\u67e5\u8be2\u77ed\u4fe1\u4fe1\u606f", null));
            }

        } else {
            EventBus.getDefault().post(
                    new BaseResult<>(1032, errorCode,
                            "\u83b7\u53d6\u4e0d\u5230\u67e5\u8be2\u77ed\u4fe1\u4fe1\u606f", null));
        }
    }

    /**
     * Posts the flow white list query result.
     */
    private void notifyFlowWhiteList(int errorCode, TelephonyData data) {
        // Follows the same three-way pattern for event 1034, with the whitelist object as the data
        // on success.
        if (errorCode == 0) {
            if (data != null) {
                EventBus.getDefault().post(
                        new BaseResult<>(1034, 0,
                                data.getDesc(), data));
            } else {
                EventBus.getDefault().post(
                        new BaseResult<>(1034, -1, "\u83b7\u53d6\u4e0d\u5230\u6d41\u91cf\u767d\u540d\u5355",
                                null));
            }

        } else {
            EventBus.getDefault().post(
                    new BaseResult<>(1034, errorCode, "\u83b7\u53d6\u4e0d\u5230\u6d41\u91cf\u767d\u540d\u5355",
                            null));
        }
    }

    /**
     * Each callback tags its payload with an event ID and hands it to dispatchResult; as an
     * anonymous inner class it calls the enclosing instance, so a subclass that overrides
     * dispatchResult receives every forwarded callback.
     */
    private TelephonyListener listener = new TelephonyListener() {

        @Override
        public void onFlowResult(int errorCode, TelephonyFlow telephonyFlow) {
            dispatchResult(1002, errorCode, telephonyFlow);
        }

        @Override
        public void onFeeResult(int errorCode, TelephonyFee telephonyFee) {
            dispatchResult(1001, errorCode, telephonyFee);
        }

        @Override
        public void onFeeContentResult(int errorCode, TelephonyFee telephonyFee) {
            dispatchResult(1020, errorCode, telephonyFee);
        }

        @Override
        public void onFlowContentResult(int errorCode, TelephonyFlow telephonyFlow) {
            dispatchResult(1021, errorCode, telephonyFlow);
        }

        @Override
        public void onComboResult(int errorCode, TelephonyCombo telephonyCombo) {
            dispatchResult(1004, errorCode, telephonyCombo);
        }

        @Override
        public void onMonthBillResult(int errorCode, TelephonyOneMonthBill telephonyOneMonthBill) {
            dispatchResult(1069, errorCode, telephonyOneMonthBill);
        }

        @Override
        public void onBusinessResult(int errorCode, TelephonyBusiness telephonyBusiness) {
            dispatchResult(1003, errorCode, telephonyBusiness);
        }

        // Here the event ID comes from the client rather than being fixed, and in this listener it
        // is the only path by which event 1052 can reach notifyCampaign.
        @Override
        public void onJsonResult(int type, int result, TelephonyJsonFormatData data) {
            dispatchResult(type, result, data);
        }

        @Override
        public void onPhoneInfoResult(int errorCode, TelephonyPhoneInfo phoneinfo) {
            dispatchResult(1022, errorCode, phoneinfo);
        }

        @Override
        public void onAccountInfoResult(int errorCode, TelephonyAccountInfo accountInfo) {
            dispatchResult(1027, errorCode, accountInfo);
        }

        @Override
        public void onDataResult(int errorCode, TelephonyData data) {
            dispatchResult(1028, errorCode, data);
        }

        @Override
        public void onSmsInfoResult(int errorCode, TelephonySmsInfo smsInfo) {
            dispatchResult(1032, errorCode, smsInfo);
        }

        @Override
        public void onFlowWhiteListResult(int errorCode, TelephonyFlowWhiteList whitelist) {
            dispatchResult(1034, errorCode, whitelist);
        }

        @Override
        public void onCheckLoginStatusResult(int errorCode, TelephonyCheckLoginStatusData checkLoginStatusData) {
            dispatchResult(1035, errorCode,
                    checkLoginStatusData);
        }

        @Override
        public void onRechargeUrlResult(int errorCode, TelephonyRechargeURL telephonyRechargeURL) {
            dispatchResult(1033, errorCode, telephonyRechargeURL);
        }

        @Override
        public void onSmsAnalysisResult(int errorCode, TelephonyData data) {
            dispatchResult(1037, errorCode, data);
        }

        // Empty callbacks like this one never call dispatchResult, so their replies post no event,
        // and even error code 100011 does not clear the account.
        @Override
        public void onBizCommentListResult(int errorCode, TelephonyBizCommentList bizCommentList) {
        }

        @Override
        public void onCampaignResult(int errorCode, TelephonyQueryCampaign campaign) {
            dispatchResult(1038, errorCode, campaign);
        }

        @Override
        public void onDrawRedLotteryResult(int errorCode, TelephonyDrawRedLottery redLottery) {

        }

        @Override
        public void onBindSubAccountResult(int errorCode, TelephonyData data) {
        }

        @Override
        public void onUnbindSubAccountDataResult(int errorCode, TelephonyData data) {
        }

        @Override
        public void onUserRelationShipListResult(int errorCode, TelephonyUserRelationShipList data) {
        }

        @Override
        public void onFeeRechargeResult(int errorCode, TelephonyFeeRecharge data) {
        }

        @Override
        public void onAttributionAndOperatorInfoResult(int errorCode, AttributionAndOperatorInfo data) {
        }

        @Override
        public void onOperatorConfigListResult(int errorCode, OperatorInfoConfigListData data) {
            dispatchResult(1044, errorCode, data);
        }

        @Override
        public void onWifiConfigurationResult(int errorCode, TelephonyWifiConfiguration data) {
            dispatchResult(1045, errorCode, data);
        }

        @Override
        public void onSubAccountResult(int errorCode, TelephonySubAccount data) {
            dispatchResult(1025, errorCode, data);
        }

        @Override
        public void onSubSmsProcessResult(int errorCode, TelephonyData data) {
            dispatchResult(1046, errorCode, data);
        }

        @Override
        public void onSendSubSmsCodeResult(int errorCode, TelephonySendSubSmsCodeData data) {
            dispatchResult(1036, errorCode, data);
        }

        @Override
        public void onUnbindSubAccountResult(int errorCode, TelephonyUnBindSubAccount data) {
            dispatchResult(1026, errorCode, data);
        }

        // Voucher recharge replies are tagged 1048, which has no case in the switch, so only
        // handleErrorCode acts on them.
        @Override
        public void onVoucherRechargeResult(int errorCode, TelephonyData data) {
            dispatchResult(1048, errorCode, data);
        }
    };


}
