/*
 * Collects a phone number, nickname, relationship and SMS code to add a sub account to the stored
 * account, and finishes with the new sub account as its result. onCreate registers an EventBus
 * subscriber, wires the views and asks AccountBusiness for the relationship list. Replies come
 * back as BaseResult events whose type picks the branch: 1042 fills the spinner, 1036 answers the
 * SMS code request and 1025 answers the add request. Three text watchers keep the clear icons,
 * error labels, SMS button and confirm button in step with the fields. timeoutHandler drives both
 * the SMS countdown and the add-request timeout, and the subscriber and handler messages are
 * released in onDestroy.
 */
package com.iflytek.mobiflow;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.boss.cmcc.data.AccountInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonySubAccount;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyUserRelationShip;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyUserRelationShipList;
import com.iflytek.guardstationlib.siminfo.SimOperatorType;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;
import com.iflytek.share.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountBusiness;
import unnamed.AccountChangedEvent;
import unnamed.AccountManager;
import unnamed.BaseResult;
import unnamed.ContactData;
import unnamed.ContactReader;
import de.greenrobot.event.EventBus;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.NickNameInputFilter;
import unnamed.PhoneOperatorUtils;
import unnamed.PermissionDialogHelper;
import unnamed.BehaviorRecorder;
import unnamed.StatisticsReporter;
import unnamed.TaskExecutor;
import unnamed.TaskInfo;
import unnamed.TaskRegistry;
import unnamed.TelephonySubAccountResult;
import unnamed.ToastUtil;
import unnamed.WorkTask;

public class SubAccountAddActivity extends LogoffFeatureActivity implements
		OnClickListener {

	/**
	 * Request code passed to startActivityForResult by the contacts picker and matched again in
	 * onActivityResult.
	 */
	protected static final int LAUNCH_SYSTEM_CONTACTS = 1;
	private Button smsVerifyButton;
	private EditText smsCodeEditText;
	private EditText phoneEditText;
	private EditText nickNameEditText;
	private Button confirmButton;
	private ImageView phoneClearIcon;
	private ImageView nickNameClearIcon;
	private ImageView smsClearIcon;
	private TextView smsErrorText;
	private TextView phoneErrorText;
	private Dialog loadingDialog;
	/**
	 * Receives contact data and BaseResult replies; it is registered before super.onCreate and
	 * unregistered in releaseResources.
	 */
	private EventSubscriber eventSubscriber = new EventSubscriber();
	/**
	 * Read in initData at startup and again after a successful add; it is passed to the SMS code
	 * and add requests.
	 */
	private AccountData accountData;
	/**
	 * True while the SMS countdown runs. The first tick sets it, and reaching zero, a failed SMS
	 * reply or a phone edit clears it; the watchers check it so the SMS button is not recomputed
	 * mid-countdown.
	 */
	private boolean isCountingDown = false;
	/**
	 * Handles two message kinds: what 1 is one countdown tick carrying the seconds left in arg1,
	 * and what 2 is the add-request timeout.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					// The chain keeps ticking only while the button stays disabled; once a phone
					// edit or a failed SMS reply re-enables it, the next tick posts nothing and
					// the countdown ends.
					if (!smsVerifyButton.isEnabled()) {
						isCountingDown = true;

						int sub = msg.arg1;
						// Each tick posts the next one a second later with arg1 lowered by one, so
						// a start value of 60 reaches 0 after about 60 seconds.
						if (sub <= 60 && sub > 0) {
							Message msg2 = this.obtainMessage(1, sub - 1, 0);
							this.sendMessageDelayed(msg2, 1000);
						} else if (sub == 0) {
							isCountingDown = false;
							updateSmsButtonState();
							findViewById(R.id.sub_account_call_layout)
									.setVisibility(View.GONE);
						}
					}
					break;
				case 2:
					// Drops any other queued timeout so the toast shows once.
					removeMessages(2);
					// Skips the dialog and toast when the activity is already finishing.
					if (!isFinishing()) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						ToastUtil.show(
								getApplication(),
								getApplication().getString(
										R.string.subaccount_add_timeout_tips));
					}
			}
		}

	};
	/**
	 * Backed by relationNames, so handleRelationShipList edits that list in place and then
	 * notifies the adapter.
	 */
	private ArrayAdapter<String> relationAdapter;
	/**
	 * Labels shown by the spinner, one per entry of relationList.
	 */
	private List<String> relationNames = new ArrayList<String>();
	private Spinner relationSpinner;
	/**
	 * Parallel to relationNames: a spinner position indexes both lists, which is how
	 * onItemSelected maps a label back to its relatype.
	 */
	private List<TelephonyUserRelationShip> relationList;
	/**
	 * Relatype code of the selected relationship, sent with both the SMS and add requests; it
	 * stays empty until the spinner reports a selection.
	 */
	private String relationship = "";

	/**
	 * Set when an SMS code request goes out and cleared by any type 1036 reply; it also decides
	 * the COMPLETE extra when the user leaves through the return button.
	 */
	private boolean smsRequestPending = false;

	/**
	 * Key into TaskRegistry.stepStacks, and the behaviour id recorded after a successful add.
	 */
	private String flowBehaviorId = PointTaskBehaviorType.add_subaccount_flow_behavior.mId;
	private TaskInfo taskInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the subscriber and creates the non-cancelable progress dialog before
		// super.onCreate, ahead of any view setup.
		this.initDialogAndEventBus();
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subaccount_add_main);
	
		// initViews must run before bindListeners and the visibility setters below, because it
		// reads the account and assigns every view field they dereference.
		this.initViews();
		this.bindListeners();
		
		this.logPageView();
		this.setPhoneClearVisible(false);
		this.setNickClearVisible(false);
		this.setSmsClearVisible(false);
		this.setSmsErrorVisible(false);
		this.setPhoneErrorVisible(false);
		
		// With all fields empty the form is invalid, so this starts the confirm button disabled.
		this.updateConfirmButton();
		
		// The reply arrives later as a type 1042 event and fills the relationship spinner.
		this.refreshSubAccount();
		
		// setFinishOnTouchOutside exists from API level 11; turning it off keeps a touch outside
		// the window from finishing the activity.
		if (Build.VERSION.SDK_INT >= 11) {
			this.setFinishOnTouchOutside(false);
		}
		
		initTaskInfo();
	}

	private void initTaskInfo() {
		// Precondition: TaskRegistry.stepStacks must hold an entry for flowBehaviorId, or this call
		// fails with a null dereference during onCreate.
		taskInfo = TaskRegistry.stepStacks.get(flowBehaviorId).getTaskInfo();
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.releaseResources();
	}
	
	
	private void releaseResources() {
		// Pairs with the register call in initDialogAndEventBus; dropping pending countdown and
		// timeout messages keeps them from touching views after destroy.
		EventBus.getDefault().unregister(this.eventSubscriber);
		this.timeoutHandler.removeCallbacksAndMessages(null);
		ToastUtil.cancel();
	}

	/**
	 * Without a network connection or a stored account nothing is requested, and the spinner keeps
	 * its empty list.
	 */
	private void refreshSubAccount() {
		if (NetworkUtil.getInstance(this.getApplication()).isNetworkAvailable()) {

			AccountData accountData = AccountManager.readAccount();
			if (accountData != null) {
				AccountBusiness.getInstance(this.getApplication())
						.queryRelationShipList(this.getApplication(),
								accountData);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.return_btn:
				// Leaves with RESULT_CANCELED; the pending flag decides the COMPLETE extra in
				// finishWithResult.
				this.finishWithResult(this.smsRequestPending);
				break;
			case R.id.add_subcard_confirm_btn:
				this.submitAddSubAccount();
				break;
			case R.id.lauch_contacts_iv:
				this.launchContactsPicker();
				break;
			case R.id.phone_number_close_iv:
				this.phoneEditText.setText("");
				break;
			case R.id.nick_name_close_iv:
				this.nickNameEditText.setText("");
				break;
			case R.id.get_smsverifycode_btn:
				this.onSendSmsCodeClick(v);
				break;
			case R.id.sms_close_iv:
				this.smsCodeEditText.setText("");
				break;
			case R.id.sub_account_call_layout_btn:
				this.dialPhoneNumber();
				break;
		}
	}

	private void dialPhoneNumber() {
		String phoneNumber = this.phoneEditText.getText().toString();
		// ACTION_DIAL opens the dialer with the number filled in without placing the call; its
		// button is shown only after a successful SMS code reply.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);

		StatisticsReporter.report(this, "FT03008",
				"d_sub_func",
				DKeyValue.KEY_FT03008_D_SUB_FUNC.sub_phone.toString());

	}

	private void submitAddSubAccount() {
		// The showing dialog works as a guard: taps while a request is in flight are ignored,
		// since the dialog is not cancelable and is dismissed only by a reply or the timeout.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			// Timeout message 2 fires after 600000 ms, that is 600 seconds, unless a type 1025
			// reply removes it first.
			timeoutHandler.sendEmptyMessageDelayed(2, 600000);
			String phoneNumber = this.phoneEditText.getText().toString();
			String nickName = this.nickNameEditText.getText().toString();
			String smsCode = this.smsCodeEditText.getText().toString();
			// The same check that enables the confirm button is repeated here before the request
			// is sent.
			if (this.isFormValid(phoneNumber, nickName, smsCode)) {
				AccountBusiness.getInstance(this.getApplication())
						.addSubAccount(this.getApplicationContext(),
								this.accountData, phoneNumber, smsCode,
								this.relationship, nickName);
			}
		}
	}

	private void launchContactsPicker() {
		// ACTION_PICK on the phone content URI lets the user choose one phone entry; a device
		// without a picker only logs the exception.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent, LAUNCH_SYSTEM_CONTACTS);
		} catch (ActivityNotFoundException e) {
			Logger.error(
					"SubAccountAddActivity",
					"launchSystemContactsActivity methond", e);
		}
	}

	public void onSendSmsCodeClick(View view) {
		String phoneNumber = this.phoneEditText.getText().toString();

		// Nothing happens unless the number is recognised as CHINA_MOBILE.
		if (isChinaMobileNumber(phoneNumber)) {
			// The button is disabled before the countdown starts because each tick checks for a
			// disabled button; the smaller text size fits the two-line label.
			smsVerifyButton.setEnabled(false);
			smsVerifyButton.setText("获取验证码\n30分钟内有效");
			smsVerifyButton.setTextSize(10);
			smsCodeEditText.requestFocus();

			this.hideKeyboard();
			// Starts the countdown at 60; the handler sets isCountingDown on its first tick.
			timeoutHandler.obtainMessage(1, 60, 0)
					.sendToTarget();
			this.requestSmsCode();
		}
	}

	/**
	 * checkAndSetSmsPending marks a request as pending, so a second call is dropped until the 1036
	 * reply clears the flag.
	 */
	public void requestSmsCode() {
		if (this.checkAndSetSmsPending()) {
			return;
		}

		// The number is read again here, so it is whatever the field holds at send time.
		String phoneNumber = this.phoneEditText.getText().toString();
		AccountBusiness.getInstance(this).sendSubAccountSmsCode(
				getApplication(), this.accountData, phoneNumber,
				this.relationship);

		// The usage event is reported only when a request is actually sent, not when it is dropped
		// as a duplicate.
		StatisticsReporter.report(this, "FT03008",
				"d_sub_func",
				DKeyValue.KEY_FT03008_D_SUB_FUNC.code.toString());
	}

	private void hideKeyboard() {
		// Hides the keyboard for the window of the currently focused view, which has just been
		// asked to be the SMS field.
		InputMethodManager im = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(this.getCurrentFocus()
				.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private boolean isChinaMobileNumber(String phoneNumber) {
		// The same operator test is used by isFormValid and updateSmsButtonState;
		// PhoneOperatorUtils decides it from the number alone.
		return PhoneOperatorUtils.getOperatorType(phoneNumber) == SimOperatorType.CHINA_MOBILE;
	}

	private void initViews() {
		this.initData();
		this.findViews();
	}

	private void initDialogAndEventBus() {
		EventBus.getDefault().register(this.eventSubscriber);
		// Built with this activity as context and not cancelable, so back cannot dismiss it during
		// a request.
		this.loadingDialog = new ProgressDialog(this);
		this.loadingDialog.setCancelable(false);

	}

	private void initData() {
		this.loadAccountData();

	}

	private void loadAccountData() {
		this.accountData = AccountManager.readAccount();
	}

	protected void bindListeners() {

		this.findViewById(R.id.lauch_contacts_iv).setOnClickListener(this);
		this.findViewById(R.id.get_smsverifycode_btn)
				.setOnClickListener(this);

		this.findViewById(R.id.sub_account_call_layout_btn).setOnClickListener(
				this);

		this.phoneClearIcon.setOnClickListener(this);
		this.nickNameClearIcon.setOnClickListener(this);
		this.smsClearIcon.setOnClickListener(this);

		// Focus changes show or hide the clear icon through updateClearIcon.
		this.phoneEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateClearIcon(hasFocus, phoneEditText, phoneClearIcon);
			}
		});

		this.phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The 11-character LengthFilter set in findViews caps the input, so len >= 11
				// means a full 11-digit number.
				int len = s.length();

				setPhoneClearVisible(len > 0);

				// A full number that isn't CHINA_MOBILE shows the phone error; anything shorter
				// hides both the error and the dial shortcut.
				if (len >= 11) {
					String phoneNumber = s.toString();
					boolean isPhoneNumber = PhoneOperatorUtils
							.getOperatorType(phoneNumber) == SimOperatorType.CHINA_MOBILE;
					if (!isPhoneNumber) {
						setPhoneErrorVisible(true);
					} else {
						setPhoneErrorVisible(false);
					}
				} else {
					findViewById(R.id.sub_account_call_layout).setVisibility(
							View.GONE);
					setPhoneErrorVisible(false);
				}

				// Outside a countdown the SMS button follows the fields. During one, any edit
				// cancels it by restoring the button's normal label and enabled state, and the
				// next tick then stops because the button is enabled.
				if (!isCountingDown) {
					updateSmsButtonState();
				} else {
					smsVerifyButton
							.setText(getText(R.string.login_sms_verify_btn_text));
					smsVerifyButton.setTextSize(14);
					smsVerifyButton.setEnabled(true);
					isCountingDown = false;
				}
				updateConfirmButton();
			}
		});

		// Nickname input passes through NickNameInputFilter built with the value 4.
		InputFilter[] nickFilters = new InputFilter[] { new NickNameInputFilter(
				this.getApplication(), 4) };
		this.nickNameEditText.setFilters(nickFilters);
		this.nickNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateClearIcon(hasFocus, nickNameEditText, nickNameClearIcon);
			}
		});

		this.nickNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				setNickClearVisible(len > 0);

				// Unlike the phone watcher, a nickname edit leaves a running countdown alone.
				if (!isCountingDown) {
					updateSmsButtonState();
				}
				updateConfirmButton();
			}
		});

		this.smsCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				setSmsClearVisible(len > 0);
				// Any edit hides the SMS error that a type 202504 reply shows.
				updateConfirmButton();
				setSmsErrorVisible(false);
			}
		});

		this.smsCodeEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateClearIcon(hasFocus, smsCodeEditText, smsClearIcon);
			}
		});

		this.relationSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// relationNames and relationList are filled together, so a non-empty name
						// list means position is also valid in relationList.
						if (relationNames != null && relationNames.size() > 0) {
							relationship = relationList.get(position)
									.getRelatype();
						} else {
							relationship = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						relationship = "";
					}
				});
	}

	private void findViews() {
		this.findViewById(R.id.return_btn).setOnClickListener(this);
		// Listeners for the confirm and return buttons are set here; the other click listeners are
		// bound in bindListeners.
		this.confirmButton = (Button) this
				.findViewById(R.id.add_subcard_confirm_btn);
		this.findViewById(R.id.add_subcard_confirm_btn).setOnClickListener(
				this);

		this.phoneEditText = (EditText) this
				.findViewById(R.id.phone_number_et);
		this.nickNameEditText = (EditText) this.findViewById(R.id.nick_name_et);
		this.smsCodeEditText = (EditText) this
				.findViewById(R.id.sms_verify_code_et);
		this.smsVerifyButton = (Button) this
				.findViewById(R.id.get_smsverifycode_btn);

		this.phoneClearIcon = (ImageView) this
				.findViewById(R.id.phone_number_close_iv);
		this.nickNameClearIcon = (ImageView) this
				.findViewById(R.id.nick_name_close_iv);
		this.smsClearIcon = (ImageView) this.findViewById(R.id.sms_close_iv);

		this.phoneErrorText = (TextView) this.findViewById(R.id.phone_error_tv);
		this.smsErrorText = (TextView) this.findViewById(R.id.sms_error_tv);

		// The 11-character cap also applies to text set from a picked contact, since TextView
		// filters run on setText.
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
				11) };
		this.phoneEditText.setFilters(filters);

		// define relationship spinner
		this.relationSpinner = (Spinner) this
				.findViewById(R.id.relation_spinner);

		// The adapter uses relationNames itself, which handleRelationShipList relies on when it
		// rebuilds that list.
		this.relationAdapter = new ArrayAdapter<String>(this,
				R.layout.relationship_spinner_item, this.relationNames);
		this.relationAdapter
				.setDropDownViewResource(R.layout.relationship_spinner_dropdown_item);

		this.relationSpinner.setAdapter(this.relationAdapter);

	}

	private void setSmsErrorVisible(boolean isShow) {
		if (isShow) {
			// The SMS error uses INVISIBLE, which keeps its space in the layout, while the other
			// helpers use GONE.
			this.smsErrorText.setVisibility(View.VISIBLE);
		} else {
			this.smsErrorText.setVisibility(View.INVISIBLE);
		}
	}

	private void setSmsClearVisible(boolean isShow) {
		if (isShow) {
			this.smsClearIcon.setVisibility(View.VISIBLE);
		} else {
			this.smsClearIcon.setVisibility(View.GONE);
		}
	}

	private void setNickClearVisible(boolean isShow) {
		if (isShow) {
			this.nickNameClearIcon.setVisibility(View.VISIBLE);
		} else {
			this.nickNameClearIcon.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with a URI and a non-empty last path segment goes on, and that
		// segment is taken as the contact id.
		if (requestCode == LAUNCH_SYSTEM_CONTACTS) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri result = data.getData();
				if (result != null) {
					String contactId = result.getLastPathSegment();
					if (!TextUtils.isEmpty(contactId)) {
						this.loadContact(contactId);
					}
				}
			}
		}
	}

	private void loadContact(String contactId) {
		// The contact is read on TaskExecutor's executor and handed back through EventBus, so
		// EventSubscriber fills the fields on the main thread.
		WorkTask task = new WorkTask() {

			@Override
			protected void doWork() {
				// Reads back the id that setParam stores below.
				String contactId = (String) this.getMessage().obj;
				ContactData contactData = ContactReader.readContact(
						SubAccountAddActivity.this.getApplicationContext(),
						contactId);
				EventBus.getDefault().post(contactData);
			}
		};
		task.setParam(contactId);
		TaskExecutor.executor.execute(task);
	}

	protected void updateConfirmButton() {
		String phoneNumber = this.phoneEditText.getText().toString();
		String nickName = this.nickNameEditText.getText().toString();
		String smsCode = this.smsCodeEditText.getText().toString();
		// Enabled exactly when isFormValid passes; the relationship is not part of the check.
		if (this.isFormValid(phoneNumber, nickName, smsCode)) {
			this.confirmButton.setEnabled(true);
		} else {
			this.confirmButton.setEnabled(false);
		}

	}

	private boolean isFormValid(String phoneNumber, String nickName,
			String smsCode) {
		// Valid means a non-empty CHINA_MOBILE phone number, a non-empty nickname and a
		// 6-character SMS code; for example, a valid phone and nickname with code "12345" still
		// fail on the length.
		return !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(nickName)
				&& PhoneOperatorUtils.getOperatorType(phoneNumber) == SimOperatorType.CHINA_MOBILE
				&& this.isSmsCodeValid(smsCode);
	}

	private boolean isSmsCodeValid(String smscode) {
		return !TextUtils.isEmpty(smscode) && this.checkSmsCodeFormat(smscode)
				&& 6 == smscode.length();
	}

	private boolean checkSmsCodeFormat(String smscode) {
		return true;
	}

	public void updateSmsButtonState() {
		String phoneNumber = this.phoneEditText.getText().toString();
		String nickName = this.nickNameEditText.getText().toString();
		boolean isPhoneNumber = PhoneOperatorUtils.getOperatorType(phoneNumber) == SimOperatorType.CHINA_MOBILE;
		// Both branches restore the normal label and size 14. Only the enabled state differs: it
		// is on when the phone is CHINA_MOBILE and a nickname is set.
		if (isPhoneNumber && !TextUtils.isEmpty(nickName)) {
			smsVerifyButton
					.setText(getText(R.string.login_sms_verify_btn_text));
			smsVerifyButton.setTextSize(14);
			smsVerifyButton.setEnabled(true);
		} else {
			smsVerifyButton
					.setText(getText(R.string.login_sms_verify_btn_text));
			smsVerifyButton.setTextSize(14);
			smsVerifyButton.setEnabled(false);
		}
	}

	private void setPhoneClearVisible(boolean isShow) {
		if (isShow) {
			this.phoneClearIcon.setVisibility(View.VISIBLE);
		} else {
			this.phoneClearIcon.setVisibility(View.GONE);
		}
	}

	private void fillContact(EditText editText, String text) {
		if (editText == null) {
			return;
		}

		// Empty text leaves the field unchanged.
		if (!TextUtils.isEmpty(text)) {
			editText.setText(text);
			editText.setSelection(editText.getText().toString().length());
			// setText runs the watchers, which show the clear icons for non-empty text; hiding
			// them after the call overrides that.
			this.setNickClearVisible(false);
			this.setPhoneClearVisible(false);
		}

	}

	private boolean isContactValid(ContactData contactData) {
		// A contact without a name or without a number is refused as a whole.
		String name = contactData.getName();
		String phoneNumber = contactData.getPhoneNumber();
		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNumber);
	}

	private void setPhoneErrorVisible(boolean isShow) {
		if (isShow) {
			this.phoneErrorText.setVisibility(View.VISIBLE);
		} else {
			this.phoneErrorText.setVisibility(View.GONE);
		}
	}

	/**
	 * Its methods follow EventBus's onEventMainThread naming, so posts from the worker thread are
	 * delivered on the main thread and may touch views.
	 */
	public class EventSubscriber {

		public void onEventMainThread(ContactData contactData) {
			// An invalid contact produces a toast and a permission dialog for contacts instead of
			// filling anything.
			if (SubAccountAddActivity.this.isContactValid(contactData)) {
				String name = contactData.getName();
				String phoneNumber = contactData.getPhoneNumber();

				// Normalising first turns a stored number such as "+86 123-4567-8901" into
				// "12345678901", which fits the 11-character filter.
				phoneNumber = SubAccountAddActivity.this
						.normalizePhone(phoneNumber);
				// Filling the phone and nickname runs their watchers, which recompute the error
				// label, SMS button and confirm button.
				SubAccountAddActivity.this.fillContact(phoneEditText,
						phoneNumber);
				SubAccountAddActivity.this.fillContact(nickNameEditText, name);
				nickNameEditText.requestFocus();
			} else {
				ToastUtil.show(SubAccountAddActivity.this, "无法从通讯录中添加联系人");
				PermissionDialogHelper.getInstance().showPermissionDialog(
						SubAccountAddActivity.this,
						"contact");
			}
		}

		public void onEventMainThread(final BaseResult event) {

			// As the branches show, 1025 replies end the add request by clearing its timeout, 1036
			// replies end the SMS code request, and 1042 replies carry the relationship list.
			switch (event.type) {
				case 1025: {
					// Reporting runs before errorCode is examined, so each add reply is reported
					// once.
					SubAccountAddActivity.this.logBindResult(event);
					// Any reply cancels the pending timeout; each branch below then dismisses the
					// dialog itself.
					timeoutHandler.removeMessages(2);
					switch (event.errorCode) {
						case 0: {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							ToastUtil.show(
									SubAccountAddActivity.this.getApplication(),
									"添加成功");

							// Merges the returned sub accounts into the stored account before it
							// is re-read below, so the list includes the new entry.
							if (event instanceof TelephonySubAccountResult) {
								TelephonySubAccountResult result = (TelephonySubAccountResult) event;
								handleTelephonyAccountInfo(result);
							}
							EventBus.getDefault().post(new AccountChangedEvent());
							Bundle extras = new Bundle();

							// Takes the last stored sub account as the newly added one; if the
							// list is empty the activity stays open with the dialog already
							// dismissed.
							SubAccountAddActivity.this.accountData = AccountManager
									.readAccount();
							int subAccountNum = SubAccountAddActivity.this.accountData
									.getSubAccountData().size();

							if (subAccountNum > 0) {
								extras.putSerializable("SUB_ACCOUNT",
										SubAccountAddActivity.this.accountData
												.getSubAccountData().get(
														subAccountNum - 1));
								extras.putString("RELATIONSHIP",
										SubAccountAddActivity.this.relationship);
								SubAccountAddActivity.this.finishWithExtras(
										Activity.RESULT_OK, extras);
								// Runs after finishWithExtras because finish only schedules the
								// close; the behaviour is recorded with the TaskInfo fetched in
								// initTaskInfo.
								BehaviorRecorder
										.getInstance(getApplicationContext())
										.recordBehavior(SubAccountAddActivity.this.getClass(),
												flowBehaviorId,
												TaskInfo.DEFAULT, taskInfo);
							}
							break;
						}
						case 202502: {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							ToastUtil.show(
									SubAccountAddActivity.this.getApplication(),
									"TA已经是你的亲密好友了");
						}
							break;
						case 202504: {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							// Shows the SMS error label instead of a toast; the next edit of the
							// code field hides it.
							SubAccountAddActivity.this.setSmsErrorVisible(true);
						}
							break;
						default: {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							ToastUtil.show(
									SubAccountAddActivity.this.getApplication(),
									event.message);
						}
					}

				}
					break;
				case 1036: {
					// Cleared before errorCode is read, so any reply, success or failure, lets the
					// next request go out.
					SubAccountAddActivity.this.clearSmsPending();
					switch (event.errorCode) {
						case 0:
							// Success shows the dial shortcut, which the countdown hides again at
							// zero.
							SubAccountAddActivity.this
									.findViewById(R.id.sub_account_call_layout)
									.setVisibility(View.VISIBLE);
							break;

						default:
							ToastUtil.show(
									SubAccountAddActivity.this.getApplication(),
									event.message);
							smsVerifyButton
									.setText(getText(R.string.login_sms_verify_btn_text));
							smsVerifyButton.setTextSize(14);
							smsVerifyButton.setEnabled(true);
							// Removing pending what 1 messages stops the countdown at once,
							// instead of waiting for a tick to find the enabled button.
							timeoutHandler.removeMessages(1);
							isCountingDown = false;
							break;
					}
				}
					break;
				case 1042: {
					// Only a successful reply updates the spinner; other codes leave it as it was.
					switch (event.errorCode) {
						case 0:
							SubAccountAddActivity.this
									.handleRelationShipList(event);
							break;
						default:

					}
				}
					break;
			}
		}
	}

	// 解析亲情用户信息
	private void handleTelephonyAccountInfo(TelephonySubAccountResult result) {
		// Each missing piece (result, data, stored account or info list) ends the method before
		// the save.
		if (result == null) {
			return;
		}

		Object data = result.data;

		if (data == null) {
			return;
		}
		TelephonySubAccount subAccount = (TelephonySubAccount) data;

		AccountData accountData = AccountManager.readAccount();
		if (accountData == null) {
			return;
		}

		List<AccountInfo> accountInfoList = subAccount
				.getTelephonySubAccountInfo();
		if (accountInfoList == null) {
			return;
		}

		for (AccountInfo accountInfo : accountInfoList) {
			String attribution = accountInfo.getAttribution();
			String brand = accountInfo.getBrand();
			String caller = accountInfo.getCaller();
			String isowner = accountInfo.getIsowner();
			String nickname = accountInfo.getNickname();
			String operators = accountInfo.getOperators();
			String userid = accountInfo.getUserid();
			String postpayflag = accountInfo.getPostpayflag();
			String relatype = accountInfo.getRelatype();
			Logger.debug("SubAccountAddActivity",
					"handleTelephonyAccountInfoResultEvent : accountInfo [ attribution="
							+ attribution + ",brand=" + brand + ",caller="
							+ caller + ",isowner=" + isowner + ",nickname="
							+ nickname + ",operators=" + operators + ",userid="
							+ userid + ",postpayflag=" + postpayflag
							+ ",relatype=" + relatype);

			// isowner "1" entries are skipped and "2" entries are added as sub accounts; other
			// values are ignored.
			if (isowner.equalsIgnoreCase("1")) {
				// do nothing
			} else if (isowner.equalsIgnoreCase("2")) {
				List<AccountData> subAccountDataList = accountData
						.getSubAccountData();
				if (subAccountDataList == null) {
					return;
				}

				boolean isFound = false;

				// A linear search by userid keeps repeated replies from adding the same sub
				// account twice.
				for (int i = 0; i < subAccountDataList.size(); i++) {
					if (subAccountDataList.get(i).getUserId()
							.equals(userid)) {
						isFound = true;
						break;
					}
				}

				if (!isFound) {
					AccountData subAccountData = AccountData
							.buildSubAccountData();

					subAccountData.setAttribution(attribution);
					subAccountData.setBrand(brand);
					subAccountData.setNickName(nickname);
					subAccountData.setOperator(operators);
					subAccountData.setPhoneNumber(caller);
					subAccountData.setUserId(userid);
					// Entries built here get an empty sid.
					subAccountData.setSid("");
					subAccountData.setRelation(relatype);
					subAccountData.setPostpayflag(postpayflag);
					accountData.addSubAccountData(subAccountData);
				}
			}
		}

		// One save after the loop writes every entry added above.
		AccountManager.saveAccount(accountData);
	}

	public void handleRelationShipList(BaseResult event) {

		Object obj = event.data;

		// Anything other than a TelephonyUserRelationShipList is ignored, as is a null list inside
		// it.
		if (obj == null || !(obj instanceof TelephonyUserRelationShipList)) {
			return;
		}
		TelephonyUserRelationShipList relationShipList = (TelephonyUserRelationShipList) obj;
		relationList = relationShipList.getUserRelationShipList();

		if (relationList == null) {
			return;
		}

		// Rebuilt in place because the adapter holds this same list.
		this.relationNames.clear();
		int defaultIndex = 0;
		for (int i = 0; i < relationList.size(); i++) {
			TelephonyUserRelationShip userRelationShip = relationList.get(i);
			Logger.info(
					"SubAccountAddActivity",
					userRelationShip.getRelatype()
							+ userRelationShip.getReladesc());
			this.relationNames.add(userRelationShip.getReladesc());
			// The last entry flagged "1" wins: with flags "0", "1", "0" the spinner starts at
			// index 1, and with no flag it starts at 0.
			if (userRelationShip.getIsdefault().equals("1")) {
				defaultIndex = i;
			}
		}

		// The selection is set before the adapter is told about the new names.
		relationSpinner.setSelection(defaultIndex);
		this.relationAdapter.notifyDataSetChanged();
	}

	private String normalizePhone(String phoneNumber) {
		String number;
		// Only a leading "+86" is stripped; after that every hyphen and space is removed.
		if (phoneNumber.startsWith("+86")) {
			number = phoneNumber.substring(3);
		} else {
			number = phoneNumber;
		}

		return number.replaceAll("-", "").replaceAll(" ", "");
	}

	private void updateClearIcon(boolean hasFocus, EditText soruceEt,
			ImageView targetIv) {
		// While the field is focused, the icon follows whether it has text; when focus is lost,
		// the icon is hidden.
		if (hasFocus) {
			String content = soruceEt.getText().toString();
			if (TextUtils.isEmpty(content)) {
				targetIv.setVisibility(View.GONE);
			} else {
				targetIv.setVisibility(View.VISIBLE);
			}
		} else {
			if (targetIv.isShown()) {
				targetIv.setVisibility(View.GONE);
			}
		}
	}

	// Returns true when a request is already pending; otherwise marks one as pending.
	private boolean checkAndSetSmsPending() {
		if (!this.smsRequestPending) {
			this.smsRequestPending = true;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Called from the type 1036 branch of the subscriber.
	 */
	public void clearSmsPending() {
		this.smsRequestPending = false;
	}

	private void finishWithResult(boolean smsPending) {
		Intent intent = new Intent();
		// COMPLETE is true unless an SMS code request is still waiting for its reply; the result
		// code here is always RESULT_CANCELED.
		intent.putExtra("COMPLETE", !smsPending);
		this.setResult(Activity.RESULT_CANCELED, intent);
		this.finish();
	}

	private void logPageView() {
		StatisticsReporter
				.report(this.getApplication(), "FT10003");
	}

	private void logBindResult(final BaseResult event) {
		if (event.type == 1025) {
			switch (event.errorCode) {
				// -1 and -2 replies are not reported.
				case -2:
				case -1:
					break;
				// 成功
				case 0:
					StatisticsReporter.report(this.getApplication(),
							"FT01003",
							"d_bind_sub_result",
							DKeyValue.KEY_FT01003_D_BIND_SUB_RESULT.result_0
									.toString());

					// Relationship "103" reports the child key; every other value, including
					// empty, reports the other key.
					if (relationship.equalsIgnoreCase("103")) {
						StatisticsReporter.report(this.getApplication(),
								"FT10004",
								"d_relation",
								DKeyValue.KEY_FT10004_D_SUB_ADD_SUCCESS_RELATION.child
										.toString());
					} else {
						StatisticsReporter.report(this.getApplication(),
								"FT10004",
								"d_relation",
								DKeyValue.KEY_FT10004_D_SUB_ADD_SUCCESS_RELATION.other
										.toString());
					}
					break;
				// 失败
				default:
					StatisticsReporter.report(this.getApplication(),
							"FT01003",
							"d_bind_sub_result",
							DKeyValue.KEY_FT01003_D_BIND_SUB_RESULT.result_1
									.toString());

					break;
			}
		}
	}

	/**
	 * Used only after a successful add; the return button goes through finishWithResult instead.
	 */
	private void finishWithExtras(int resultCode, Bundle extras) {
		Intent data = new Intent();
		if (extras != null) {
			data.putExtras(extras);
		}
		// The result is set before finish so the caller receives it; shareFlow then starts from
		// this activity after the finish request.
		this.setResult(resultCode, data);
		this.finish();
		this.shareFlow();
	}

	private void shareFlow() {

		Uri wxShareImagePath = this.getShareImageUri();
		// Launches the share flow with fixed texts, the logo image URI, a download link and the
		// statistics event id "FT10005".
		ShareUtils
				.launchAddSubCardShare(
						this,
						"什么鬼app，能查我全家流量",
						"我才不告诉你这个app叫灵犀流量达人~详情请猛戳！",
						wxShareImagePath,
						"什么鬼app，能查我全家流量。\n我才不告诉你这个app叫灵犀流量达人~详情请猛戳！\n点击下载：http://www.flow-share.example/flow/",
						"http://www.flow-share.example/flow/", null,
						null, null, "FT10005");

	}

	private Uri getShareImageUri() {
		// Builds an android.resource URI from the package name and the drawable's resource id, so
		// no file on storage is needed.
		String uriString = String.format("android.resource://%s/%d",
				getPackageName(), R.drawable.ic_flow_logo_256);
		return Uri.parse(uriString);
	}

}
