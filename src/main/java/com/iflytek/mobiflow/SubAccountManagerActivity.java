/*
 * Edits the nickname of a linked sub-account, or deletes that sub-account. The account is passed
 * in as extras INDEX and ACCOUNT. Save and delete go to AccountBusiness, and their outcomes come
 * back later as BaseResult events on EventBus: type 1026 for delete, 1028 for nickname update. The
 * subscriber is registered in onCreate and unregistered in onDestroy. On success it finishes with
 * RESULT_OK and a bundle holding RET (1 delete, 2 modify) and INDEX. The busy flag makes sure only
 * one delete request is in flight at a time.
 */
package com.iflytek.mobiflow;

import android.app.Activity;
import android.app.Dialog;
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
import com.iflytek.guardstationlib.uba.DKeyValue;

import unnamed.AccountBusiness;
import unnamed.AccountManager;
import unnamed.BaseResult;
import unnamed.DialogHelper;
import de.greenrobot.event.EventBus;
import unnamed.NickNameInputFilter;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

public class SubAccountManagerActivity extends LogoffFeatureActivity implements View.OnClickListener {

	private AccountData mainAccount;
	private AccountData subAccount;

	private TextView phoneNumberView;
	private EditText nickNameEdit;
	private ImageView clearButton;
	private TextView nickNameCountView;
	private Button saveButton;

	private Dialog deleteDialog;

	private int accountIndex;

	private boolean busy = false;

	private EventSubscriber eventSubscriber = new EventSubscriber();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subaccount_manager_main);

		// Views must be found before listeners and arguments are set up, because both write into
		// them.
		findViews();

		// Listeners are attached before the saved nickname is loaded, so setting that text fires
		// the watcher and updates the count, the clear button and the save button.
		setupListeners();

		loadAccountArgs();

		registerEventBus();

		// Covers the case where no nickname was loaded and the watcher never fired.
		updateNickNameCount(nickNameEdit);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always ends with RESULT_CANCELED; COMPLETE is false only while a delete request
			// is still pending, since only deleteSubAccount sets busy.
			finishWithResult(busy);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishWithResult(boolean result) {
		Intent data = new Intent();
		data.putExtra("COMPLETE", !result);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	private void registerEventBus() {
		EventBus.getDefault().register(eventSubscriber);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterAndRelease();
	}

	private void unregisterAndRelease() {
		EventBus.getDefault().unregister(eventSubscriber);
		ToastUtil.cancel();
	}

	/**
	 * 处理主体Activity传递过来的参数
	 */
	private void loadAccountArgs() {
		// Read before the extras check, so the main account is loaded even when no extras arrive;
		// in that case accountIndex stays 0 and subAccount stays null.
		mainAccount = AccountManager.readAccount();

		if (getIntent() == null || getIntent().getExtras() == null) {
			return;
		}
		Bundle bundle = getIntent().getExtras();
		accountIndex = bundle.getInt("INDEX");
		subAccount = (AccountData) bundle.getSerializable("ACCOUNT");
		if (subAccount != null) {
			// 设置亲密号码
			String caller = subAccount.getPhoneNumber();
			caller = maskPhoneNumber(caller);
			phoneNumberView.setText(caller);
			// 设置昵称
			setNickNameText(nickNameEdit, subAccount.getNickName());
		}
	}

	/**
	 * 设置昵称内容
	 */
	private void setNickNameText(EditText nickNameEditText, String nickName) {
		if ((nickNameEditText == null) || TextUtils.isEmpty(nickName))
			return;
		nickNameEditText.setText(nickName);
		// Moves the cursor to the end of the loaded nickname.
		nickNameEditText.setSelection(nickNameEditText.getText().toString()
				.length());
	}

	private void setupListeners() {
		findViewById(R.id.return_btn).setOnClickListener(this);
		findViewById(R.id.save_subaccount_btn).setOnClickListener(this);
		findViewById(R.id.del_subaccount_btn).setOnClickListener(this);
		findViewById(R.id.close_iv).setOnClickListener(this);
		nickNameEdit.setFilters(new InputFilter[] { new NickNameInputFilter(
				getApplication(), 4) });
		nickNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear icon and the save button are enabled only while the field holds text.
				int length = editable.length();
				setClearVisible(length > 0);
				updateNickNameCount(nickNameEdit);
				setSaveEnabled(length > 0);
			}
		});
		nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateClearButton(hasFocus, nickNameEdit, clearButton);
			}
		});
	}

	/**
	 * 当EditView有文字的时候,点击EditView,显示图片(清除当前文字),离开EditView要消失
	 */
	private void updateClearButton(boolean hasFocus, EditText soruceEt,
			ImageView targetIv) {
		// With focus, the clear icon follows whether the field is empty; without focus it is
		// hidden if it was showing.
		if (hasFocus) {
			if (TextUtils.isEmpty(soruceEt.getText().toString())) {
				targetIv.setVisibility(View.GONE);
			} else {
				targetIv.setVisibility(View.VISIBLE);
			}
		} else if (targetIv.isShown()) {
			targetIv.setVisibility(View.GONE);
		}
	}

	protected void setSaveEnabled(boolean enabled) {
		saveButton.setEnabled(enabled);
	}

	/**
	 * 清除昵称EditText文字图片显示
	 */
	protected void setClearVisible(boolean visible) {
		if (visible)
			clearButton.setVisibility(ImageView.VISIBLE);
		else
			clearButton.setVisibility(ImageView.GONE);

	}

	/**
	 * 更新字数
	 */
	private void updateNickNameCount(EditText editText) {
		if (editText != null) {
			String nickNameString = editText.getText().toString();
			// Under 4 characters the count is grey; at 4 or more it turns red, e.g. "abcd" shows 4
			// in red.
			if (nickNameString.length() < 4) {
				nickNameCountView.setTextColor(Color.parseColor("#aaaaaa"));
			} else {
				nickNameCountView.setTextColor(Color.RED);
			}

			nickNameCountView.setText(String.format(
					getString(R.string.account_modify_nick_et_tips_format),
					nickNameString.length()));
		}
	}

	private void findViews() {
		phoneNumberView = (TextView) findViewById(R.id.phone_number_tv);
		nickNameEdit = (EditText) findViewById(R.id.nick_name_et);
		clearButton = (ImageView) findViewById(R.id.close_iv);
		nickNameCountView = (TextView) findViewById(R.id.nick_name_count_tv);
		saveButton = (Button) findViewById(R.id.save_subaccount_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.return_btn:
			// Finishes without setResult, so the caller receives the default RESULT_CANCELED with
			// no data.
			finish();
			break;
		// 清除
		case R.id.close_iv:
			nickNameEdit.setText("");
			break;
		// 删除亲情号码
		case R.id.del_subaccount_btn:
			// A new dialog is built only when none is showing, so repeated taps do not stack
			// dialogs.
			if (deleteDialog == null || !deleteDialog.isShowing()) {
				deleteDialog = DialogHelper.createConfirmDialog(this,
						"删除亲密号码", "删除后，将无法查看TA的流量情况，确定删除该亲密号码？", "取消", null, "删除",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteSubAccount();
							}
						});
				deleteDialog.show();
			}
			break;
		// 编辑备注名
		case R.id.save_subaccount_btn:
			saveNickName();
			break;
		}
	}

	/**
	 * 返回删除结果
	 */
	private void returnDeleteResult() {
		Bundle bundle = new Bundle();
		bundle.putInt("RET", 1);
		bundle.putInt("INDEX", accountIndex);
		finishWithExtras(Activity.RESULT_OK, bundle);
	}

	/**
	 * 删除亲密号码
	 */
	private void deleteSubAccount() {
		// tryAcquireLock returns false when it has just taken the lock, so only the first tap
		// sends a request; taps made while busy do nothing.
		if (!tryAcquireLock()) {
			AccountData mainAccount = AccountManager.readAccount();
			if (mainAccount == null
					|| mainAccount.getSubAccountData() == null) {
				// With no stored main account or no sub-account list, the lock is released at
				// once, because no 1026 event will arrive to release it.
				releaseLock();
				return;
			}
			// The sub-account is read fresh from storage by the passed index, not from the extras
			// copy.
			AccountData subAccount = mainAccount
					.getSubAccountData().get(accountIndex);
			AccountBusiness.getInstance(this).deleteSubAccount(this,
					mainAccount, subAccount);
		}
	}

	/**
	 * 保存新昵称内容
	 */
	private void saveNickName() {
		String nickName = nickNameEdit.getText().toString();
		if (isNickNameValid(nickName)) {
			// An unchanged name simply finishes with no result; any other valid name is sent as an
			// update, whose outcome arrives as a 1028 event.
			if (subAccount != null && nickName.equals(subAccount.getNickName())) {
				// 直接返回
				finish();
			} else {
				AccountBusiness.getInstance(this).updateSubAccountNickName(
						getApplication(), mainAccount, subAccount, nickName);
			}
		}
	}

	/**
	 * 返回功能设置结果
	 */
	private void returnModifyResult() {
		String nickName = nickNameEdit.getText().toString();
		if (isNickNameValid(nickName)) {
			Bundle bundle = new Bundle();
			bundle.putInt("RET", 2);
			bundle.putInt("INDEX", accountIndex);
			// The new name is written into the local sub-account, which is returned under ACCOUNT
			// so the caller can refresh that row by INDEX.
			subAccount.setNickName(nickName);
			bundle.putSerializable("ACCOUNT", subAccount);
			finishWithExtras(Activity.RESULT_OK, bundle);
		}
	}

	/**
	 * A method to check nick name validity.
	 */
	private boolean isNickNameValid(String nickName) {
		if (TextUtils.isEmpty(nickName))
			return false;

		return true;
	}

	/**
	 * Inverted result: false means the flag was free and is now taken; true means a request is
	 * already running.
	 */
	private boolean tryAcquireLock() {
		if (!busy) {
			busy = true;
			return false;
		} else {
			return true;
		}
	}

	public void releaseLock() {
		busy = false;
	}

	/**
	 * 手机号码屏蔽中间四位
	 */
	private String maskPhoneNumber(String phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			StringBuffer scBuffer = new StringBuffer();
			// Characters at indexes 3 to 6 become asterisks, e.g. "12345678901" becomes
			// "123****8901"; shorter strings are masked only as far as they reach.
			for (int i = 0; i < phoneNumber.length(); i++) {
				if (i > 2 && i < 7) {
					scBuffer.append("*");
				} else {
					scBuffer.append(phoneNumber.charAt(i));
				}
			}
			return scBuffer.toString();
		}

		return phoneNumber;
	}

	private void finishWithExtras(int resultCode, Bundle bundle) {
		Intent data = new Intent();
		data.putExtras(bundle);
		setResult(resultCode, data);
		finish();
	}

	public class EventSubscriber {
		/**
		 * EventBus delivers this on the main thread; event types other than 1026 and 1028 are
		 * ignored.
		 */
		public void onEventMainThread(BaseResult event) {
			switch (event.type) {
			case 1026:
				// The lock is released before any outcome is handled, so after an error the user
				// can try to delete again.
				releaseLock();
				// Statistics are reported before the success or error result is shown.
				handleUnbindEvent(event);
				switch (event.errorCode) {
				case 0:
					returnDeleteResult();
					break;
				default:
					ToastUtil.show(getApplication(), event.message);
					break;
				}
				break;
			case 1028:
				releaseLock();
				switch (event.errorCode) {
				case 0:
					returnModifyResult();
					break;
				default:
					ToastUtil.show(getApplication(), event.message);
					break;
				}
				break;
			}
		}
	}

	private void handleUnbindEvent(BaseResult event) {
		if(event.type == 1026){
			switch (event.errorCode) {
			// Codes -1 and -2 are not reported; 0 reports success, and any other code reports
			// failure.
			case -2:
			case -1:
				//没有解绑动作，不上报
				break;
			case 0:
				//成功进行解绑
				StatisticsReporter.reportEvent(getApplication(), "FT01004", "d_unbind_sub_result", DKeyValue.KEY_FT01004_D_UNBIND_SUB_RESULT.result_0.toString());
				break;
			default:
				//失败进行解绑
				StatisticsReporter.reportEvent(getApplication(), "FT01004", "d_unbind_sub_result", DKeyValue.KEY_FT01004_D_UNBIND_SUB_RESULT.result_1.toString());
				break;
			}
		}
	}


}
