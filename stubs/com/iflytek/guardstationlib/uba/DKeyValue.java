// Stand-in for the maker's unpublished usage-statistics library class DKeyValue: the report keys
// (one enum per event dimension) whose names are the values sent with each statistics event.
package com.iflytek.guardstationlib.uba;

public class DKeyValue {

    public enum KEY_0001_D_FROM {
        logo, outer, push
    }

    public enum KEY_10011_D_CAMPAIGN_SHOW_FROM {
        main_view, personal_center
    }

    public enum KEY_10012_D_CAMPAIGN_ENTER_FROM {
        notification_bar
    }

    public enum KEY_19001_D_STATE {
        result_20_0, result_80_20, result_null, result_used_Up
    }

    public enum KEY_19001_D_TIME {
        yc, ym, yz
    }

    public enum KEY_19004_D_FROM {
        hotspot, notification, system
    }

    public enum KEY_19004_D_RESULT {
        result_0, result_1
    }

    public enum KEY_19005_D_FLOW {
        less_5, more_5
    }

    public enum KEY_FT01001_D_LOGIN_RESULT {
        check_0, check_1, manual_0, manual_1, net_0, net_1, net_2
    }

    public enum KEY_FT01002_D_LOGOUT_RESULT {
        result_0
    }

    public enum KEY_FT01003_D_BIND_SUB_RESULT {
        result_0, result_1
    }

    public enum KEY_FT01004_D_UNBIND_SUB_RESULT {
        result_0, result_1
    }

    public enum KEY_FT02001_D_GET_VALUE_RESULT {
        manual_0, manual_1, manual_2
    }

    public enum KEY_FT02002_D_GET_VALUE_RESULT {
        auto_0, manual_0, manual_1, manual_2
    }

    public enum KEY_FT03001_D_MAIN_FUNC {
        account, buy, error, hotspot, manual, refresh, safe, setting, share, sub
    }

    public enum KEY_FT03001_D_STATE {
        more_than_percent_20, result_null, result_percent_20_0, result_used_up
    }

    public enum KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK {
        mobile, nodata, telecom, unicom
    }

    public enum KEY_FT03003_D_FROM {
        point_task
    }

    public enum KEY_FT03005_D_STATE {
        more_than_percent_20, result_null, result_percent_20_0, result_used_up
    }

    public enum KEY_FT03005_D_SUB_FUNC {
        add, buy, refresh
    }

    public enum KEY_FT03008_D_SUB_FUNC {
        code, sub_phone
    }

    public enum KEY_FT04001_D_EXAM_FUNC {
        back
    }

    public enum KEY_FT05001_D_SUGGEST_FUNC {
        apps, back, buy, refresh
    }

    public enum KEY_FT06001_D_RESULT {
        off, on
    }

    public enum KEY_FT06002_D_RESULT {
        off, on
    }

    public enum KEY_FT06003_D_RESULT {
        off, on
    }

    public enum KEY_FT08001_FT09005_D_TYPE {
        download_done, download_error, feed_back_reply, hotspot, main_less_0, main_less_10, main_less_20, main_less_out, nightflow_change_suggest, push, sub_less_0, sub_less_10, sub_less_20, sub_less_out, yc, ym, yz
    }

    public enum KEY_FT08002_D_STATE_ABS {
        na, state_100_0, state_over_100
    }

    public enum KEY_FT08002_D_STATE {
        na, state_100_80, state_20_0, state_80_20, state_over_100
    }

    public enum KEY_FT09001_D_STATE {
        left_20_0, left_80_20, no_data, used_up
    }

    public enum KEY_FT09002_D_BTN {
        charge, exam, home, hotspot, safe, suggest
    }

    public enum KEY_FT09006_D_BTN {
        close, goDetail, never_thisTime, ok_thisTime
    }

    public enum KEY_FT09007_D_BTN {
        hotspot, stop
    }

    public enum KEY_FT10004_D_SUB_ADD_SUCCESS_RELATION {
        child, other
    }

    public enum KEY_FT12002_FT12007_D_FROM {
        lock_screen, unlock_screen
    }

    public enum KEY_FT12003_OVER {
        auto, close_popup, close_wifi, more, open_wifi
    }

    public enum KEY_FT12004_FT12005_D_VIEW {
        setting, wifi_view
    }

    public enum KEY_FT14002_ACCOUNT_CENTER_CLICK_D_BTN {
        add, creditsrecord, nick_name, sign_out
    }

    public enum KEY_FT15001_D_EVALUATE_SHOW_FROM {
        auto, creditsrecord, error, feedback, setting, share, subcard
    }

    public enum KEY_FT15002_D_FEEDBACK_GUIDE_EVALUATE_CLICK_DEAL {
        close, join_beta, join_credit
    }

    public enum KEY_FT15003_D_GOOD_GUIDE_EVALUATE_CLICK_DEAL {
        close, join_beta, join_credit
    }

    public enum KEY_FT15004_D_SINGLE_GOOD_EVALUATE_CLICK_DEAL {
        close, join_credit
    }

    public enum KEY_FT15005_D_AFTER_FEEDBACK_EVALUATE_CLICK_DEAL {
        close, join_credit
    }

    public enum KEY_FT15006_D_AFTER_GOOD_EVALUATE_CLICK_DEAL {
        close, join_beta
    }
}
