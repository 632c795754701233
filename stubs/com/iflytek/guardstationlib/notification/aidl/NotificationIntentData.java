// Stand-in for the maker's unpublished notification library class NotificationIntentData: one
// click target of a resident notification item (which part was tapped, the broadcast action it
// fires, the next action handed to the receiver, and the button label).
package com.iflytek.guardstationlib.notification.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationIntentData implements Parcelable {
    private String callbackType;
    private String action;
    private String nextAction;
    private String text;

    public NotificationIntentData(String callbackType, String action, String nextAction, String text) {
        this.callbackType = callbackType;
        this.action = action;
        this.nextAction = nextAction;
        this.text = text;
    }

    protected NotificationIntentData(Parcel in) {
        callbackType = in.readString();
        action = in.readString();
        nextAction = in.readString();
        text = in.readString();
    }

    public String getCallbackType() {
        return callbackType;
    }

    public String getAction() {
        return action;
    }

    public String getNextAction() {
        return nextAction;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callbackType);
        dest.writeString(action);
        dest.writeString(nextAction);
        dest.writeString(text);
    }

    public static final Creator<NotificationIntentData> CREATOR = new Creator<NotificationIntentData>() {
        @Override
        public NotificationIntentData createFromParcel(Parcel in) {
            return new NotificationIntentData(in);
        }

        @Override
        public NotificationIntentData[] newArray(int size) {
            return new NotificationIntentData[size];
        }
    };

    @Override
    public String toString() {
        return "NotificationIntentData{" + callbackType + "," + action + "," + nextAction + "," + text + "}";
    }
}
