// Stand-in for the maker's unpublished BLC client class Notice: one notice delivered by the BLC
// notice service (type, message id, text, action, and the extra fields of the notice).
package com.iflytek.blc.notice;

import java.util.Map;

public class Notice {
    private final String typeId;
    private final String msgId;
    private final String content;
    private final String actionId;
    private final Map<String, String> extraInfo;

    public Notice(String typeId, String msgId, String content, String actionId, Map<String, String> extraInfo) {
        this.typeId = typeId;
        this.msgId = msgId;
        this.content = content;
        this.actionId = actionId;
        this.extraInfo = extraInfo;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getContent() {
        return content;
    }

    public String getActionId() {
        return actionId;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "Notice{typeId=" + typeId + ", msgId=" + msgId + ", content=" + content + ", actionId=" + actionId
                + ", extra=" + extraInfo + "}";
    }
}
