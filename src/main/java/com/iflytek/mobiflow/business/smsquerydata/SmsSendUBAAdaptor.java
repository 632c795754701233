/*
 * Reports query-scene statistics as underscore-joined strings under fixed event ids, using each
 * enum constant's name as its text. For example, recordScene(ctx, background, manual, "maincard")
 * reports "background_manual_maincard".
 */
package com.iflytek.mobiflow.business.smsquerydata;

import android.content.Context;

import unnamed.StatisticsReporter;

/**
 *@ClassName SmsSendUBAAdaptor
 *@Description 查询流量UBA报送
 */

public class SmsSendUBAAdaptor {
    public enum IsBackground {
        background,foreground
    }

    public enum IsManual {
        manual , auto
    }

    public enum Scene {
        halfhours , maincard , statistics , suggest
    }

    /**
     * @Title: recordScene
     * @Description: 记录查询场景
     */
    public static void recordScene(Context context , IsBackground isbackground , IsManual ismanual,
                                   String scene) {
        StringBuilder sb =new StringBuilder();
        // Calling name() on a null enum argument throws here, before anything is reported.
        sb.append(isbackground.name()).append("_").append(ismanual.name()).append("_").append(scene);
        String value = sb.toString();
        StatisticsReporter.report(context, "FT18001", "d_scene", value);
    }

    /**
     * @Title: recordAlarmScene
     * @Description: 记录带闹钟和触发信息的查询场景
     */
    public static void recordAlarmScene(Context context , IsBackground isbackground , String alarmTime ,
                                        String triggerType , IsManual ismanual , String scene){
        StringBuilder sb = new StringBuilder();
        // Joins five fields in order: background flag, alarm time, trigger type, manual flag and
        // scene. They are sent under a different event id and key from recordScene.
        sb.append(isbackground.name()).append("_").append(alarmTime).append("_").append(triggerType).append("_").append(ismanual.name()).append("_").append(scene);
        String value = sb.toString();
        StatisticsReporter.report(context, "IC01001", "i_scene", value);
    }
}
