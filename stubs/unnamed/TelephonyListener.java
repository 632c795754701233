// Stand-in for the maker's unpublished operator-server ("boss") library listener: every reply of
// TelephonyClient comes back through it. The library's two generations of callback names (onXxxResult and
// onXxx, used by AbstractTelephonyService and AccountBusiness) are both declared, each pair on one line;
// TelephonyClient calls both names of a pair, and a listener overrides the names it knows.
package unnamed;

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

public interface TelephonyListener {

    default void onFlowResult(int errorCode, TelephonyFlow data) {} default void onFlow(int errorCode, TelephonyFlow data) {}
    default void onFeeResult(int errorCode, TelephonyFee data) {} default void onFee(int errorCode, TelephonyFee data) {}
    default void onFeeContentResult(int errorCode, TelephonyFee data) {} default void onFeeContent(int errorCode, TelephonyFee data) {}
    default void onFlowContentResult(int errorCode, TelephonyFlow data) {} default void onFlowRecord(int errorCode, TelephonyFlow data) {}
    default void onComboResult(int errorCode, TelephonyCombo data) {} default void onCombo(int errorCode, TelephonyCombo data) {}
    default void onMonthBillResult(int errorCode, TelephonyOneMonthBill data) {} default void onOneMonthBill(int errorCode, TelephonyOneMonthBill data) {}
    default void onBusinessResult(int errorCode, TelephonyBusiness data) {} default void onBusiness(int errorCode, TelephonyBusiness data) {}
    default void onPhoneInfoResult(int errorCode, TelephonyPhoneInfo data) {} default void onPhoneInfo(int errorCode, TelephonyPhoneInfo data) {}
    default void onAccountInfoResult(int errorCode, TelephonyAccountInfo data) {} default void onAccountInfo(int errorCode, TelephonyAccountInfo data) {}
    default void onDataResult(int errorCode, TelephonyData data) {} default void onData(int errorCode, TelephonyData data) {}
    default void onSmsInfoResult(int errorCode, TelephonySmsInfo data) {} default void onSmsInfo(int errorCode, TelephonySmsInfo data) {}
    default void onFlowWhiteListResult(int errorCode, TelephonyFlowWhiteList data) {} default void onFlowWhiteList(int errorCode, TelephonyFlowWhiteList data) {}
    default void onCheckLoginStatusResult(int errorCode, TelephonyCheckLoginStatusData data) {} default void onCheckLoginStatus(int errorCode, TelephonyCheckLoginStatusData data) {}
    default void onRechargeUrlResult(int errorCode, TelephonyRechargeURL data) {} default void onRechargeUrl(int errorCode, TelephonyRechargeURL data) {}
    default void onSmsAnalysisResult(int errorCode, TelephonyData data) {} default void onDataB(int errorCode, TelephonyData data) {}
    default void onBizCommentListResult(int errorCode, TelephonyBizCommentList data) {} default void onBizCommentList(int errorCode, TelephonyBizCommentList data) {}
    default void onCampaignResult(int errorCode, TelephonyQueryCampaign data) {} default void onQueryCampaign(int errorCode, TelephonyQueryCampaign data) {}
    default void onDrawRedLotteryResult(int errorCode, TelephonyDrawRedLottery data) {} default void onDrawRedLottery(int errorCode, TelephonyDrawRedLottery data) {}
    default void onBindSubAccountResult(int errorCode, TelephonyData data) {} default void onDataC(int errorCode, TelephonyData data) {}
    default void onUnbindSubAccountDataResult(int errorCode, TelephonyData data) {} default void onDataD(int errorCode, TelephonyData data) {}
    default void onUserRelationShipListResult(int errorCode, TelephonyUserRelationShipList data) {} default void onRelationShipList(int errorCode, TelephonyUserRelationShipList data) {}
    default void onFeeRechargeResult(int errorCode, TelephonyFeeRecharge data) {} default void onFeeRecharge(int errorCode, TelephonyFeeRecharge data) {}
    default void onAttributionAndOperatorInfoResult(int errorCode, AttributionAndOperatorInfo data) {} default void onAttributionAndOperatorInfo(int errorCode, AttributionAndOperatorInfo data) {}
    default void onOperatorConfigListResult(int errorCode, OperatorInfoConfigListData data) {} default void onOperatorInfoConfig(int errorCode, OperatorInfoConfigListData data) {}
    default void onWifiConfigurationResult(int errorCode, TelephonyWifiConfiguration data) {} default void onWifiConfiguration(int errorCode, TelephonyWifiConfiguration data) {}
    default void onSubAccountResult(int errorCode, TelephonySubAccount data) {} default void onSubAccount(int errorCode, TelephonySubAccount data) {}
    default void onSubSmsProcessResult(int errorCode, TelephonyData data) {} default void onDataE(int errorCode, TelephonyData data) {}
    default void onSendSubSmsCodeResult(int errorCode, TelephonySendSubSmsCodeData data) {} default void onSendSubSmsCode(int errorCode, TelephonySendSubSmsCodeData data) {}
    default void onUnbindSubAccountResult(int errorCode, TelephonyUnBindSubAccount data) {} default void onUnBindSubAccount(int errorCode, TelephonyUnBindSubAccount data) {}
    default void onVoucherRechargeResult(int errorCode, TelephonyData data) {} default void onDataF(int errorCode, TelephonyData data) {}
    default void onJsonResult(int type, int result, TelephonyJsonFormatData data) {} default void onJsonFormatData(int type, int result, TelephonyJsonFormatData data) {}
}
