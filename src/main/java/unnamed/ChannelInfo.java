/*
 * Holds one channel entry parsed from the channel XML: id, package name, display names, priority
 * and two integer flags, all filled through setters by the parser.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 渠道信息解析bean
 */
public class ChannelInfo {
    private String title;
    private String channelId;
    private String packageName;
    /**
     * Created eagerly so addChannelName works on a fresh instance. getChannelNames returns this
     * same list object, so changes a caller makes to it change the entry.
     */
    private ArrayList<String> channelNames = new ArrayList<String>();
    /**
     * Used as the ascending sort key by the parser, so lower values come earlier in the channel
     * list.
     */
    private int priority;
    private int selectChannel;
    private int support;

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    /**
     * 渠道ID
     */
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * 渠道包名
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String channelPackageName) {
        packageName = channelPackageName;
    }

    /**
     * 渠道名
     */
    public ArrayList<String> getChannelNames() {
        return channelNames;
    }

    public void addChannelName(String channelName) {
        channelNames.add(channelName);
    }

    /**
     * 优先级
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSelectChannel() {
        return selectChannel;
    }

    public void setSelectChannel(int selectChannel) {
        this.selectChannel = selectChannel;
    }

    @Override
    public String toString() {
        // Leaves out support and selectChannel; it is used for the debug log of the sorted list.
        return "title: " + title + "channelId: " + channelId + " channelPackageName: " + packageName + " channelName: " + channelNames + " priority: " + priority;
    }
}
