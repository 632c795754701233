package com.iflytek.mobiflow.business.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.mobi.ui.activity.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

import unnamed.EvaluateManager;
import unnamed.Logger;
import unnamed.ToastUtil;

/**
 * 意见反馈：输入并发送反馈，显示开发者回复
 */
public class FeedbackActivity extends BaseActivity {
    public static final String ACTION_NEW_REPLY = "com.iflytek.mobiflow.feedback.ACTION_NEW_REPLY";

    private Conversation conversation;
    private ArrayAdapter<String> replyAdapter;
    private EditText inputView;

    private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncReplies();
        }
    };

    private Conversation.SyncListener syncListener = new Conversation.SyncListener() {
        @Override
        public void onReceiveDevReply(List<Reply> replies) {
            showReplies();
        }

        @Override
        public void onSendUserReply(List<Reply> replies) {
            showReplies();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        conversation = new FeedbackAgent(this).getDefaultConversation();

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText("意见反馈");
        titleView.setTextSize(20);
        titleView.setTextColor(Color.parseColor("#333333"));
        rootLayout.addView(titleView);

        ListView replyListView = new ListView(this);
        replyListView.setId(android.R.id.list);
        replyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        replyListView.setAdapter(replyAdapter);
        rootLayout.addView(replyListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        inputView = new EditText(this);
        inputView.setId(android.R.id.edit);
        inputView.setHint("请输入您的意见或建议");
        rootLayout.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button sendButton = new Button(this);
        sendButton.setId(android.R.id.button1);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        rootLayout.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(rootLayout);
        showReplies();
        syncReplies();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ACTION_NEW_REPLY);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(replyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(replyReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(replyReceiver);
    }

    private void sendFeedback() {
        String content = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, "请输入反馈内容");
            return;
        }
        conversation.addUserReply(content);
        inputView.setText("");
        syncReplies();
        ToastUtil.show(this, "反馈已发送，感谢您的支持");
        EvaluateManager.getInstance(this).handleFeedbackScene();
    }

    private void syncReplies() {
        Logger.debug("FeedbackActivity", "sync feedback");
        conversation.sync(syncListener);
    }

    private void showReplies() {
        replyAdapter.clear();
        for (Reply reply : conversation.getReplyList()) {
            if (Reply.TYPE_DEV_REPLY.equals(reply.type)) {
                replyAdapter.add("达人回复：" + reply.content);
            } else {
                replyAdapter.add("我：" + reply.content);
            }
        }
        replyAdapter.notifyDataSetChanged();
    }
}
