/*
 * Lets the user edit the hotspot name and password. onCreate builds the views, registers this
 * activity as focus, text and click listener, and then fills the fields from the stored settings.
 * Each text change re-checks the clear icons and whether OK may be pressed, and focus changes swap
 * the field backgrounds. OK writes the edited values back through the shared settings object and
 * closes the screen, while the return button closes without saving.
 */
package com.iflytek.mobiflow.business.apshare.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;

import unnamed.ApShareInfo;
import unnamed.WifiTrafficStats;

public class WifiAPSettingActivity extends LogoffFeatureActivity implements
		TextWatcher, OnClickListener, OnFocusChangeListener {
	
	private RelativeLayout titleLayout;
	private LinearLayout apNameLayout, apPsdLayout;
	private EditText apNameEdit, apPsdEdit;
	private ImageView apNameClearIcon, apPsdClearIcon;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_ap_share_setting_layout);
		initViews();
		// Runs after initViews so the text listeners are already attached, and the setText calls
		// in loadApInfo fire onTextChanged, which sets the initial OK state from the loaded
		// values.
		loadApInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化控件和监听
	 */
	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.wifi_ap_share_setting_title_rl);
		okButton = (Button) findViewById(R.id.set_ok_btn);
		
		apNameLayout = (LinearLayout) findViewById(R.id.wifi_ap_name_ll);
		apNameEdit = (EditText) findViewById(R.id.ap_name_et);
		apNameClearIcon = (ImageView) findViewById(R.id.ap_name_clean_iv);
		
		apPsdLayout = (LinearLayout) findViewById(R.id.wifi_ap_psd_ll);
		apPsdEdit = (EditText) findViewById(R.id.ap_psd_et);
		apPsdClearIcon = (ImageView) findViewById(R.id.ap_psd_clean_iv);
		
		apNameEdit.setOnFocusChangeListener(this);
		apPsdEdit.setOnFocusChangeListener(this);
		apNameEdit.addTextChangedListener(this);
		apPsdEdit.addTextChangedListener(this);
		
		apNameClearIcon.setOnClickListener(this);
		apPsdClearIcon.setOnClickListener(this);
		okButton.setOnClickListener(this);
		findViewById(R.id.return_btn).setOnClickListener(this);
	}
	
	/**
	 * 加载AP名称和密码
	 */
	private void loadApInfo() {
		// The stored name carries a fixed prefix that is stripped here and added back in
		// saveApInfo, so the field shows only the part the user may edit.
		String apName = WifiTrafficStats
				.getApSettingInfo().getApName().replace("灵犀流量达人_", "");
		String apPsd = WifiTrafficStats
				.getApSettingInfo().getApPsd();

		
		apNameEdit.setText(apName);
		// Puts the cursor after the last character of the loaded name.
		apNameEdit.setSelection(apName.length());
		apPsdEdit.setText(apPsd);
		
	}
	
	/**
	 * 保存AP名称和密码
	 */
	private void saveApInfo() {
		ApShareInfo apShareInfo = WifiTrafficStats
				.getApSettingInfo();
		// Adds the prefix back before saving, and the object returned by getApSettingInfo is
		// changed in place and then handed to saveApSettings.
		apShareInfo.setApName("灵犀流量达人_" + apNameEdit.getText().toString());
		apShareInfo.setApPsd(apPsdEdit.getText().toString());
		WifiTrafficStats.saveApSettings(apShareInfo);
	}
	
	/**
	 * An icon shows only while its own field has focus and is not empty. For example, if the name
	 * field is focused and holds "abc", the name icon shows and the password icon stays hidden.
	 */
	private void updateClearIcons() {
		if (apNameEdit.isFocused() && !TextUtils.isEmpty(apNameEdit.getText())) {
			apNameClearIcon.setVisibility(View.VISIBLE);
		} else {
			apNameClearIcon.setVisibility(View.GONE);
		}
		
		if (apPsdEdit.isFocused() && !TextUtils.isEmpty(apPsdEdit.getText())) {
			apPsdClearIcon.setVisibility(View.VISIBLE);
		} else {
			apPsdClearIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn: // 返回键
			WifiAPSettingActivity.this.finish();
			break;
		case R.id.set_ok_btn:
			saveApInfo();
			WifiAPSettingActivity.this.finish();
			break;		
		// Clearing through setText("") fires onTextChanged, which hides this icon and disables OK.
		case R.id.ap_name_clean_iv:
			apNameEdit.setText("");
			break;
		case R.id.ap_psd_clean_iv:
			apPsdEdit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.ap_name_et:
			if (hasFocus) {
				apNameLayout.setBackgroundResource(R.drawable.wifi_ap_share_setting_status_focus);
			} else {
				apNameLayout.setBackgroundResource(R.drawable.wifi_ap_share_setting_status_nor);
			}
			// Focus moving between the fields changes which icon may show, so both icons are
			// re-checked here and not only on text changes.
			updateClearIcons();
			break;
		case R.id.ap_psd_et:
			if (hasFocus) {
				apPsdLayout.setBackgroundResource(R.drawable.wifi_ap_share_setting_status_focus);
			} else {
				apPsdLayout.setBackgroundResource(R.drawable.wifi_ap_share_setting_status_nor);
			}
			updateClearIcons();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This runs for both fields, because one watcher instance is shared by the two edits.
		updateClearIcons();
		
		// OK is enabled only when the name is non-empty and the password has at least 8
		// characters. For example, a 7-character password keeps OK disabled. The disabled colour
		// is the same grey with a lower alpha.
		if (!TextUtils.isEmpty(apNameEdit.getText())) {
			if (apPsdEdit.length() >= 8 && !TextUtils.isEmpty(apPsdEdit.getText())) {
				okButton.setEnabled(true);
				okButton.setTextColor(Color.parseColor("#333333"));
			} else {
				okButton.setEnabled(false);
				okButton.setTextColor(Color.parseColor("#4c333333"));
			}
		} else {
			okButton.setEnabled(false);
			okButton.setTextColor(Color.parseColor("#4c333333"));
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
