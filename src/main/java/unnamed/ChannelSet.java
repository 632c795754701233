/*
 * Loads channel entries from an XML asset into a map keyed by channel id and into a list sorted by
 * ascending priority, shared through a lazily created singleton. The constructor parses a fixed
 * asset path once, and readChannelConfig can be called again to replace all collections with
 * another file's contents. Parsing walks pull-parser events: it opens a ChannelInfo on each
 * channel start tag, fills it from the child tags, stores it on the channel end tag, and finally
 * sorts the list.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 渠道包解析
 */
public class ChannelSet {

    private static ChannelSet instance;
    private HashMap<String, ChannelInfo> channelMap;// 渠道ID到渠道信息
    private List<ChannelInfo> channelList;// 渠道排序
    private List<String> channelIds;// 渠道ID
    private Context context;

    public static ChannelSet getInstance(Context context) {
        // Not synchronized; the context from the first call is kept for all later asset reads.
        if (instance == null) {
            instance = new ChannelSet(context);
        }
        return instance;
    }

    public ChannelSet(Context context) {
        this.context = context;
        readChannelConfig("user_evaluation/User_Evaluation.xml");
    }

    public HashMap<String, ChannelInfo> getChannelMap() {
        return channelMap;
    }

    public List<ChannelInfo> getChannelList() {
        return channelList;
    }

    public void readChannelConfig(String path) {
        Logger.debug("ChannelSet", "readChannelConfig is start , path = " + path);
        // Fresh collections are created on every call, so a reread discards earlier results
        // instead of merging with them.
        channelMap = new HashMap<String, ChannelInfo>();
        channelList = new ArrayList<ChannelInfo>();
        channelIds = new ArrayList<String>();

        ChannelInfo item = null;
        XmlPullParser xpp = Xml.newPullParser();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);

            xpp.setInput(inputStream, "utf-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Tag names match case-insensitively. A child tag seen before any channel
                        // start tag leaves item null, and the resulting NullPointerException ends
                        // parsing through the catch below.
                        if (nodeName.equalsIgnoreCase("channel")) {
                            item = new ChannelInfo();
                            item.setTitle(xpp.getAttributeValue(null, "title"));
                        } else if (nodeName.equalsIgnoreCase("id")) {
                            item.setChannelId(readTagText(xpp, "id"));
                            // Ids are collected in document order as they are read, whether or not
                            // the enclosing channel is later completed.
                            channelIds.add(item.getChannelId());
                        } else if (nodeName.equalsIgnoreCase("package")) {
                            item.setPackageName(readTagText(xpp, "package"));
                        } else if (nodeName.equalsIgnoreCase("name")) {
                            item.addChannelName(readTagText(xpp, "name"));
                            // Every name tag resets selectChannel to 0.
                            item.setSelectChannel(0);
                        } else if (nodeName.equalsIgnoreCase("support")) {
                            item.setSupport(Integer.valueOf(readTagText(xpp, "support")));
                        } else if (nodeName.equalsIgnoreCase("priority")) {
                            item.setPriority(Integer.valueOf(readTagText(xpp, "priority")));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("channel".equalsIgnoreCase(nodeName)) {
                            // A repeated id replaces the earlier map entry, while the list keeps
                            // both entries.
                            channelMap.put(item.getChannelId(), item);
                            channelList.add(item);
                        }
                        break;
                }
                // After a child tag, readTagText has left the parser on that tag's text, so this
                // next() moves to the tag's end event; end events only matter here when they close
                // a channel.
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            Logger.error("ChannelSet", e);
        } catch (IOException e) {
            Logger.error("ChannelSet", e);
        } catch (NullPointerException e) {
            Logger.error("ChannelSet", e);
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.error("ChannelSet", e);
            }
        }
        sortChannels();
    }

    private void sortChannels() {
        Logger.debug("ChannelSet", "channelSort is start");
        if (channelList.size() > 1) {
            Collections.sort(channelList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    // 按优先级排序
                    return compareByPriority(((ChannelInfo) lhs), ((ChannelInfo) rhs));
                }

                /**
                 * 按照优先级排序
                 */
                public int compareByPriority(ChannelInfo lhs, ChannelInfo rhs) {
                    int result = lhs.getPriority() - rhs.getPriority();
                    // Maps the difference to -1, 0 or 1. Collections.sort is stable, so equal
                    // priorities keep file order; for example, priorities 3, 1, 3 become 1, 3, 3
                    // with the two 3s in their original order.
                    return result > 0 ? 1 : result == 0 ? 0 : -1;
                }
            });
            Logger.debug("ChannelSet", channelList.toString());
        }
    }

    /**
     * Skips events until the first text event or the named end tag. For <id>abc</id> it returns
     * abc; for <id></id> it stops on the end tag and returns null.
     */
    private static String readTagText(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        while (!(parser.getEventType() == XmlPullParser.TEXT || (parser.getName() != null && parser.getName().equals(endTag) && parser.getEventType() == XmlPullParser.END_TAG)))
            parser.next();
        String text = null;
        if (parser.getEventType() == XmlPullParser.TEXT) {
            text = parser.getText();
        }
        return text;
    }

}
