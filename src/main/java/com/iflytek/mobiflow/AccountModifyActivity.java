/*
 * Lets the user edit the account nickname. The current name comes in as an AccountData extra, and
 * each text change refreshes the length tip, the clear icon and the complete button. Completing
 * finishes at once when the name is unchanged; otherwise it asks AccountBusiness to update it and
 * sets isRequesting so that only one update runs at a time. The outcome arrives as a BaseResult on
 * eventHandler2, which clears the flag and either toasts the error or returns the new name with
 * RESULT_OK. Back and the return button finish with RESULT_CANCELED.
 */
package com.iflytek.mobiflow;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;

import unnamed.AccountBusiness;
import unnamed.BaseResult;
import de.greenrobot.event.EventBus;
import unnamed.NickNameInputFilter;
import unnamed.ToastUtil;

/**
 * 账号修改页
 */
public class AccountModifyActivity extends LogoffFeatureActivity implements View.OnClickListener {

    //昵称输入框，清除“x” 删除昵称按钮，监听昵称输入框，画面控件变化
    private EditText nickNameEt;
    private TextView nickNameCountTv;
    private ImageView closeIv;
    private Button completeBtn;
    private AccountData accountData;

    /**
     * Set by tryBeginRequest when an update is sent and cleared when a type-1028 result arrives.
     * It blocks a second concurrent update and decides the COMPLETE flag when the user cancels.
     */
    private boolean isRequesting = false;
    /**
     * A second subscriber alongside the base class's own handler, so each BaseResult reaches both
     * this screen and LogoffDialogLauncher.
     */
    private EventHandler eventHandler2 = new EventHandler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_modify_main);
        // Views must be bound before listeners and the loaded name touch them. The text watcher is
        // attached before loadNickName, so setting the loaded text already updates the icon, the
        // tip and the button.
        bindViews();
        bindListeners();
        loadNickName();

        // Runs after super.onCreate, which has already registered the base handler; onDestroy
        // removes this one again through releaseResources.
        EventBus.getDefault().register(eventHandler2);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Unregisters the handler registered in onCreate, so a result arriving after destruction no
     * longer reaches this screen, and cancels any toast still showing.
     */
    private void releaseResources() {
        EventBus.getDefault().unregister(eventHandler2);
        ToastUtil.cancel();
    }

    /**
     * Leaves the field blank when the nickname or the phone number is empty, or when the nickname
     * equals the phone number; a nickname that is just the account's phone number therefore shows
     * as an empty field. Without the Main_Account extra the field is untouched and accountData
     * stays null. The count tip is refreshed in every case.
     */
    private void loadNickName(){
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable("Main_Account") != null) {
                accountData = (AccountData)getIntent().getExtras().getSerializable("Main_Account");
                String nickName = accountData.getNickName();
                String caller = accountData.getPhoneNumber();
                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(caller)) {
                    if (!(nickName.equals(caller))) {
                        setEditText(nickNameEt, nickName);
                    } else {
                        setEditText(nickNameEt, "");
                    }
                } else {
                    setEditText(nickNameEt, "");
                }
            }
        }
        updateCountTips(nickNameEt);
    }

    /**
     * A null field or null text is ignored. The cursor moves to the end of the text so that typing
     * continues after the loaded name.
     */
    private void setEditText(EditText editText, String str) {
        if (editText != null && str != null) {
            editText.setText(str);
            editText.setSelection(editText.getText().toString().length());// 指定光标定位于文本末尾
        }
    }

    private void bindViews(){
        nickNameEt = (EditText) findViewById(R.id.nick_name_ed);
        nickNameCountTv = (TextView) findViewById(R.id.nick_name_count_tv);
        closeIv = (ImageView)findViewById(R.id.close_iv);
        completeBtn = (Button)findViewById(R.id.complete_btn);
    }

    private void setCompleteEnabled(boolean isShow) {
        completeBtn.setEnabled(isShow);
    }


    private void bindListeners() {
        findViewById(R.id.complete_btn).setOnClickListener(this);
        findViewById(R.id.return_btn).setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);
        //设置监听输入框
        nickNameEt.setFilters(new InputFilter[]{
                new NickNameInputFilter(getApplication(), 4)
        });
        // Runs after every edit, including the programmatic setText calls from loadNickName and
        // the clear icon. Empty text hides the clear icon and disables completing; any text shows
        // the icon and enables the button.
        nickNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                setCloseIconVisible(len > 0);
                updateCountTips(nickNameEt);
                setCompleteEnabled(len > 0);
            }
        });
        // Losing focus always hides the clear icon; gaining focus shows it again only when the
        // field has text.
        nickNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearIcon(hasFocus, nickNameEt, closeIv);
            }
        });
    }

    private void updateClearIcon(boolean hasFocus, EditText soruceEt, ImageView targetIv) {
        if (hasFocus) { // 获得焦点
            if (TextUtils.isEmpty(soruceEt.getText().toString())) { // 目标输入框无输入
                targetIv.setVisibility(View.GONE);
            } else {
                targetIv.setVisibility(View.VISIBLE);
            }
        } else {
            if (targetIv.isShown()) { // 显示叉叉按钮
                targetIv.setVisibility(View.GONE);
            }
        }
    }

    protected void setCloseIconVisible(boolean isShow){
        if(isShow){
            closeIv.setVisibility(View.VISIBLE);
        } else {
            closeIv.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the current length through the format string, gray below 4 characters and red from 4
     * on. For example, "abc" shows 3 in gray and "abcd" shows 4 in red.
     */
    private void updateCountTips(EditText editText) {
        if (editText != null) {
            String str = editText.getText().toString();
            if (str.length() < 4) {
                nickNameCountTv.setTextColor(Color.parseColor("#aaaaaa"));
            } else {
                nickNameCountTv.setTextColor(Color.RED);
            }
            nickNameCountTv.setText(String.format(
                    getString(R.string.account_modify_nick_et_tips_format),
                    str.length()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                finishCancelled(isRequesting);
                break;
            case R.id.close_iv:
                // Clearing goes through the text watcher, which hides this icon and disables the
                // complete button.
                nickNameEt.setText("");
                break;
            case R.id.complete_btn:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * An empty name does nothing. An unchanged name finishes without setting a result, so the
     * caller gets RESULT_CANCELED with no data. Otherwise the update is sent only when
     * tryBeginRequest reports no request outstanding, so a second tap while one is pending is
     * dropped.
     */
    private void submit() {
        String nickName = nickNameEt.getText().toString();
        if (isValidNickName(nickName)) {
            if (accountData != null && nickName.equals(accountData.getNickName())) {
                finish();
            } else {
                if (!tryBeginRequest()) {
                    AccountBusiness.getInstance(this).updateNickName(this,accountData,nickName);
                }
            }
        }
    }

    /**
     * Reads the name from the field when the success event arrives, not the value that was
     * submitted. An empty field returns nothing and leaves the screen open.
     */
    private void returnWithNickName() {
        String nickName = nickNameEt.getText().toString();
        if (isValidNickName(nickName)) {
            Bundle bundle = new Bundle();
            bundle.putString("NICKNAME", nickName);
            finishWithResult(RESULT_OK, bundle);
        }
    }

    /**
     * COMPLETE is always true on this path, alongside the NICKNAME entry copied in from the
     * bundle.
     */
    private void finishWithResult(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.putExtra("COMPLETE", true);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * COMPLETE is true only when no update was pending, so the caller can tell whether an update
     * may still be in flight after the user left.
     */
    private void finishCancelled(boolean requesting) {
        Intent intent = new Intent();
        intent.putExtra("COMPLETE", !requesting);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private boolean isValidNickName(String nickName) {
        return !TextUtils.isEmpty(nickName);
    }

    /**
     * Returns false when it has just claimed the request by setting isRequesting, and true when a
     * request is already outstanding. Callers start an update only on false.
     */
    private boolean tryBeginRequest(){
        boolean begun = true;
        if(!isRequesting){
            if(isRequesting){
                begun = false;
            }
            isRequesting = true;
            begun = false;
        }
        return begun;
    }

    /**
     * Runs for every type-1028 result whatever its error code, so a failed update lets the user
     * submit again.
     */
    private void endRequest(){
        isRequesting = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is taken over here: it finishes with the same cancel result as the return button
        // instead of the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishCancelled(isRequesting);
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public class EventHandler{

        /**
         * Acts only on events of type 1028; all other BaseResult types are left to the base class
         * handler.
         */
        public void onEventMainThread(BaseResult event) {
            switch (event.type) {
                case 1028:
                    endRequest();

                    // Codes -1 and -2 show the event message, 0 returns the name, and any other
                    // code only clears the request flag and leaves the screen open.
                    switch (event.errorCode) {
                        case -2:
                        case -1:
                            ToastUtil.show(getApplication(),event.message);
                            break;
                        case 0:
                            returnWithNickName();
                            break;
                    }
                    break;
            }
        }
    }
}
