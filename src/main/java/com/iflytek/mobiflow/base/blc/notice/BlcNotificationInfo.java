/*
 * Holds one notification pushed from the backend: its message id, a start and end time, the notice
 * bar title and text, a show count, and extra, action, URL, show and type identifiers. Extending
 * LitePal's DataSupport lets instances be saved to and queried from the app's SQLite database
 * through LitePal. Serializable lets a record travel inside an Intent or Bundle. Every field is
 * plain state with a getter and setter. Nothing here validates or links the fields, so any rule
 * such as startTime coming before endTime is left to the callers.
 */
package com.iflytek.mobiflow.base.blc.notice;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * blc后台推送通知内容
 */
public class BlcNotificationInfo extends DataSupport implements Serializable {
    /**
     * LitePal treats a field named id as the table's primary key and assigns it when the record is
     * saved, so new records normally leave it at 0.
     */
    private int id;
    private int msgId;
    /**
     * startTime and endTime are nullable Date objects; toString prints null for whichever is
     * unset.
     */
    private Date startTime;
    private Date endTime;
    private String noticeBarTitle;
    /**
     * Stored as a plain count; nothing in this class decrements or checks it.
     */
    private int showTimes;
    private String noticeBarContent;
    private String extra;
    private String actionId;
    private String openUrl;
    private String showId;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Declared after its accessors, which Java allows; it is still an ordinary instance field and
     * appears last in toString.
     */
    private String typeId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getNoticeBarTitle() {
        return noticeBarTitle;
    }

    public void setNoticeBarTitle(String noticeBarTitle) {
        this.noticeBarTitle = noticeBarTitle;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public String getNoticeBarContent() {
        return noticeBarContent;
    }

    public void setNoticeBarContent(String noticeBarContent) {
        this.noticeBarContent = noticeBarContent;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    @Override
    public String toString() {
        // Two labels differ from the field names: showTime prints showTimes and
        // noticeBarTitleContent prints noticeBarContent, so search logs by these labels.
        return "BlcNotificationInfo{" +
                "id=" + id +
                ", msgId=" + msgId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", noticeBarTitle='" + noticeBarTitle + '\'' +
                ", showTime=" + showTimes +
                ", noticeBarTitleContent='" + noticeBarContent + '\'' +
                ", extra='" + extra + '\'' +
                ", actionId='" + actionId + '\'' +
                ", openUrl='" + openUrl + '\'' +
                ", showId='" + showId + '\'' +
                ", typeId='" + typeId + '\'' +
                '}';
    }
}
