// Stand-in for the maker's unpublished notification library class NotificationItem: one item of
// the merged resident notification (id 1001 charge, 1002 flow), handed over the
// RemoteNotificationService binder.
package com.iflytek.guardstationlib.notification.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NotificationItem implements Parcelable {
    private int id;
    private int icon;
    /** Remaining percentage shown by the progress bar. */
    private int process;
    /** 1 no data, 2 normal, 3 warning, 4 exceeded. */
    private int state;
    private String title;
    private String content;
    private List<NotificationIntentData> intentDataList;

    public NotificationItem(int id, int icon, int process, int state, String title, String content,
            List<NotificationIntentData> intentDataList) {
        this.id = id;
        this.icon = icon;
        this.process = process;
        this.state = state;
        this.title = title;
        this.content = content;
        this.intentDataList = intentDataList;
    }

    protected NotificationItem(Parcel in) {
        id = in.readInt();
        icon = in.readInt();
        process = in.readInt();
        state = in.readInt();
        title = in.readString();
        content = in.readString();
        intentDataList = new ArrayList<NotificationIntentData>();
        in.readTypedList(intentDataList, NotificationIntentData.CREATOR);
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getProcess() {
        return process;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<NotificationIntentData> getIntentDataList() {
        return intentDataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(icon);
        dest.writeInt(process);
        dest.writeInt(state);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeTypedList(intentDataList);
    }

    public static final Creator<NotificationItem> CREATOR = new Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel in) {
            return new NotificationItem(in);
        }

        @Override
        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };

    @Override
    public String toString() {
        return "NotificationItem{id=" + id + ", state=" + state + ", process=" + process + ", title=" + title
                + ", content=" + content + ", intents=" + intentDataList + "}";
    }
}
