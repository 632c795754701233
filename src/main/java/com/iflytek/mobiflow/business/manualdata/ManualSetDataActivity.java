/*
 * Shows a dialog for entering used and total data amounts by hand. initContentView inflates the
 * body, and initViews wires the listeners and prefills both fields from the main-UI data plus
 * traffic not yet counted. While the user types, onTextChanged limits each entry to five integer
 * digits, two decimals and no leading zero. updateButtonsState enables confirm only when both
 * fields are non-empty. Confirm saves the parsed values through ManualDataManager; if both parse,
 * it refills the fields, posts a flow-query result event built from the stored manual data, and
 * closes.
 */
package com.iflytek.mobiflow.business.manualdata;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.business.flow.data.QueryFlowData;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobi.ui.activity.BaseDialog;
import com.iflytek.mobiflow.R;

import unnamed.AccountInfoHelper;
import unnamed.EventDispatcher;
import unnamed.FlowCounter;
import unnamed.FlowFormatter;
import unnamed.FlowQueryResultEvent;
import unnamed.LogUtil;
import unnamed.MainUiData;
import unnamed.MainUiDataManager;
import unnamed.ManualData;
import unnamed.ManualDataManager;
import unnamed.StatisticsReporter;

public class ManualSetDataActivity extends BaseDialog implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener {

    private EditText usedEditText;
    private EditText totalEditText;
    /**
     * The "left" views belong to the total field: leftDividerLine underlines et_total, and
     * leftClearButton empties totalEditText.
     */
    ImageView leftDividerLine;
    ImageView usedDividerLine;
    ImageView usedClearButton;
    ImageView leftClearButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFinishOnTouchOutside needs API 11; false keeps an outside tap from discarding partly
        // entered values.
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }
        // Records a statistics event, tagged by operator, each time the dialog is created.
        recordOperatorAdjustClick(this);
    }

    @Override
    protected void initContentView() {
        dialogLayout.getTitleView().setText(R.string.manual_set_title);
        setContentView(dialogLayout);

        View body_view = getLayoutInflater().inflate(R.layout.activity_manual_set_data, null);
        dialogLayout.getBodyLayout().addView(body_view);
        initViews();
    }

    /**
     * Left empty because initViews registers every listener itself once the inflated body exists.
     */
    @Override
    protected void initListeners() {
    }

    private void initViews() {
        dialogLayout.getFootBarExtraView().setVisibility(View.GONE);
        dialogLayout.getFootBarLineView().setVisibility(View.VISIBLE);
        dialogLayout.getRightButton().setText(R.string.manual_set_comfirm_btn_text);
        dialogLayout.getRightButton().setOnClickListener(this);
        dialogLayout.getLeftButton().setText(R.string.manual_set_cancel_btn_text);
        dialogLayout.getLeftButton().setOnClickListener(this);

        leftDividerLine = (ImageView) findViewById(R.id.iv_diveder_line_left);
        usedDividerLine = (ImageView) findViewById(R.id.iv_diveder_line_used);
        usedClearButton = (ImageView) findViewById(R.id.iv_used_input_clean);
        leftClearButton = (ImageView) findViewById(R.id.iv_left_input_clean);
        leftClearButton.setOnClickListener(this);
        usedClearButton.setOnClickListener(this);
        usedEditText = (EditText) findViewById(R.id.et_used);
        totalEditText = (EditText) findViewById(R.id.et_total);
        usedEditText.setOnFocusChangeListener(this);
        totalEditText.setOnFocusChangeListener(this);
        usedEditText.addTextChangedListener(this);
        totalEditText.addTextChangedListener(this);

        // Unsigned with decimal point allowed, so the used field takes values like 12.5; the total
        // field below accepts digits only.
        KeyListener l1 = new DigitsKeyListener(false, true);
        usedEditText.setKeyListener(l1);

        KeyListener l2 = new DigitsKeyListener(false, false);
        totalEditText.setKeyListener(l2);

        // Runs after the TextWatcher is attached, so the prefilled text also passes through
        // onTextChanged and updateButtonsState.
        fillRealtimeFlowData();
    }

    private void fillRealtimeFlowData() {
        EditText et_used = (EditText) findViewById(R.id.et_used);
        EditText et_total = (EditText) findViewById(R.id.et_total);

        MainUiData mainUiData = MainUiDataManager.getInstance().getMainUiData();
        if (mainUiData != null) {
            // Uncounted traffic, converted to megabytes, is added before the -1 "unknown" test. So
            // an unknown used value still shows as a number unless the added amount is zero.
            // Unknown values become a single space, which counts as non-empty for the confirm
            // button but fails Float.parseFloat.
            double usedflow = mainUiData.getUsedFlow() + FlowFormatter.toMegabytes(FlowCounter.getInstance().getUncountedFlow());
            double totalflow = mainUiData.getTotalFlow();
            if (FlowFormatter.isEqual(totalflow, -1.0)) {
                if (FlowFormatter.isEqual(usedflow, -1.0)) {
                    et_total.setText(" ");
                    et_used.setText(" ");
                } else {
                    et_total.setText(" ");
                    et_used.setText(FlowFormatter.formatNumber(usedflow));
                }
            } else {
                if (FlowFormatter.isEqual(usedflow, -1.0)) {
                    et_used.setText(" ");
                    et_total.setText(FlowFormatter.formatNumber(totalflow));
                } else {
                    et_used.setText(FlowFormatter.formatNumber(usedflow));
                    et_total.setText(FlowFormatter.formatNumber(totalflow));
                }
            }
        } else {
            et_used.setText(null);
            et_total.setText(null);
        }
    }

    /**
     * Same branches as fillRealtimeFlowData but without the uncounted traffic and with "--" for
     * unknown values; onClick calls it only after a successful save, just before closing.
     */
    private void fillPlaceholderFlowData() {
        EditText et_used = (EditText) findViewById(R.id.et_used);
        EditText et_total = (EditText) findViewById(R.id.et_total);

        MainUiData mainUiData = MainUiDataManager.getInstance().getMainUiData();
        if (mainUiData != null) {
            double usedflow = mainUiData.getUsedFlow();
            double totalflow = mainUiData.getTotalFlow();
            if (FlowFormatter.isEqual(totalflow, -1.0)) {
                if (FlowFormatter.isEqual(usedflow, -1.0)) {
                    et_total.setText("--");
                    et_used.setText("--");
                } else {
                    et_total.setText("--");
                    et_used.setText(FlowFormatter.formatNumber(usedflow));
                }
            } else {
                if (FlowFormatter.isEqual(usedflow, -1.0)) {
                    et_used.setText("--");
                    et_total.setText(FlowFormatter.formatNumber(totalflow));
                } else {
                    et_used.setText(FlowFormatter.formatNumber(usedflow));
                    et_total.setText(FlowFormatter.formatNumber(totalflow));
                }
            }
        } else {
            et_used.setText(null);
            et_total.setText(null);
        }
    }

    /**
     * Both fields must parse as floats. On failure it only shows a toast and returns without
     * saving. The caller then keeps the dialog open without sending the event.
     */
    private void submitManualData() {
        EditText et_used = (EditText) findViewById(R.id.et_used);
        EditText et_total = (EditText) findViewById(R.id.et_total);

        float used;
        float total;

        try {
            // Float.parseFloat trims whitespace, so a prefilled single space becomes an empty
            // string and throws; "1." parses as 1.0.
            used = Float.parseFloat(et_used.getText().toString());
            total = Float.parseFloat(et_total.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "输入不正确或不完整", Toast.LENGTH_SHORT).show();
            return;
        }

        ManualDataManager.getInstance().saveManualData(used, total);
    }

    /**
     * Repeats the parse from submitManualData without side effects, so onClick can tell afterwards
     * whether the save actually happened.
     */
    private boolean isInputParsable() {
        try {
            Float.parseFloat(usedEditText.getText().toString());
            Float.parseFloat(totalEditText.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_input_clean:
                totalEditText.setText("");
                break;

            case R.id.iv_used_input_clean:
                usedEditText.setText("");
                break;

            case R.id.dlg_foot_bar_left_btn:// 手动校准取消按钮响应操作
                finish();
                break;

            // The save runs first; if either field fails to parse, break leaves the dialog open.
            // Otherwise the fields are refilled from main-UI data, which is not the new input,
            // then the event is posted and the dialog closes.
            case R.id.dlg_foot_bar_right_btn:// 手动校准确定响应操作
                submitManualData();
                if (!isInputParsable()) {
                    break;
                }
                fillPlaceholderFlowData();
                sendManualDataEvent();
                finish();
                break;
        }
    }

    private void sendManualDataEvent() {
        AccountData accountData = AccountInfoHelper.getAccountData();

        ManualData manualData = ManualDataManager.getInstance().getManualData();
        // A missing record is logged and no event is posted, but onClick still closes the dialog.
        if (manualData == null) {
            LogUtil.e(ManualSetDataActivity.class.getSimpleName(),
                    "method sendMeassgeToTmpNotification manualData is null");
            return;
        }
        // Total and used come from the stored manual record, not from the edit fields, which
        // fillPlaceholderFlowData has already overwritten.
        QueryFlowData walletQueryData = new QueryFlowData(
                AccountInfoHelper.getOperator(), accountData.getNickName(),
                AccountInfoHelper.getProvince(), manualData.getTotalFlow(), manualData.getUsedFlow(), 0.0);
        FlowQueryResultEvent walletQueryDataResultEvent =
                new FlowQueryResultEvent(1002, 0, "手动设置数据", walletQueryData);
        // Any update of the displayed values happens in code subscribed to this dispatcher, not
        // here.
        EventDispatcher.getInstance().post(walletQueryDataResultEvent);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When one field loses focus, the other field's underline is highlighted.
        // updateButtonsState then reruns because the clear icons depend on focus.
        switch (v.getId()) {
            case R.id.et_total:
                if (hasFocus) {
                    highlightFocusedLine(R.id.et_total);
                } else {
                    highlightFocusedLine(R.id.et_used);
                }
                updateButtonsState();
                break;
            case R.id.et_used:
                if (hasFocus) {
                    highlightFocusedLine(R.id.et_used);
                } else {
                    highlightFocusedLine(R.id.et_total);
                }
                updateButtonsState();
                break;
        }
    }

    private void highlightFocusedLine(int id) {
        // et_used selects usedDividerLine; any other id selects the total field's line, and the
        // remaining line is greyed.
        ImageView focusedLine = R.id.et_used == id ? usedDividerLine : leftDividerLine;
        ImageView grayLine = focusedLine == leftDividerLine ? usedDividerLine : leftDividerLine;
        ViewGroup.LayoutParams lp;
        if (grayLine != null) {
            lp = grayLine.getLayoutParams();
            // The inactive underline is 1 px grey and the active one 2 px blue, set in layout
            // params and background colour together.
            lp.height = 1;
            grayLine.setLayoutParams(lp);

            grayLine.setBackgroundColor(0xffd9d9d9);
        }

        if (focusedLine != null) {
            lp = focusedLine.getLayoutParams();
            lp.height = 2;
            focusedLine.setLayoutParams(lp);

            focusedLine.setBackgroundColor(0xff3399ff);
        }
    }

    private void updateButtonsState() {
        // Both fields must be non-empty to enable confirm; parse errors are caught only at confirm
        // time.
        if (TextUtils.isEmpty(usedEditText.getText()) || TextUtils.isEmpty(totalEditText.getText())) {
            dialogLayout.getRightButton().setEnabled(false);
        } else {
            dialogLayout.getRightButton().setEnabled(true);
        }

        // A clear icon shows only for the focused field and only while it holds text.
        if (!usedEditText.isFocused() || TextUtils.isEmpty(usedEditText.getText())) {
            usedClearButton.setVisibility(View.GONE);
        } else {
            usedClearButton.setVisibility(View.VISIBLE);
        }

        if (!totalEditText.isFocused() || TextUtils.isEmpty(totalEditText.getText())) {
            leftClearButton.setVisibility(View.GONE);
        } else {
            leftClearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateButtonsState();
        // The rules run in order on s, and each later rule sees the value rewritten by earlier
        // ones. "123456" has no dot in its first six characters and becomes "12345". "12.3456" has
        // one in its first six, so this rule skips it and the next cuts it to "12.34". Only the
        // focused field is rewritten. Each setText triggers this method again, but the rewritten
        // text already passes every rule, so the nesting stops after one level.
        if (s.toString().length() > 5 && !s.toString().subSequence(0, 6).toString().contains(".")) {
            s = s.toString().subSequence(0, 5).toString();
            if (usedEditText.isFocused()) {
                usedEditText.setText(s);
                usedEditText.setSelection(s.length());
            }
            if (totalEditText.isFocused()) {
                totalEditText.setText(s);
                totalEditText.setSelection(s.length());
            }
        }
        if (s.toString().contains(".")) {
            // Counts digits after the first dot; "12.345" gives 6 - 1 - 2 = 3, which is over 2, so
            // it is cut to index 2 + 3, giving "12.34".
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 2 + 1);
                if (usedEditText.isFocused()) {
                    usedEditText.setText(s);
                    usedEditText.setSelection(s.length());
                }
                if (totalEditText.isFocused()) {
                    totalEditText.setText(s);
                    totalEditText.setSelection(s.length());
                }
            }
        }
        // Matches only when the whole text, ignoring surrounding spaces, is a lone dot; "."
        // becomes "0." with the cursor after the dot.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            if (usedEditText.isFocused()) {
                usedEditText.setText(s);
                usedEditText.setSelection(2);
            }
            if (totalEditText.isFocused()) {
                totalEditText.setText(s);
                totalEditText.setSelection(2);
            }
        }
        // A leading zero not followed by a dot keeps only the zero, so "07" or "0123" becomes "0",
        // while "0.5" is left alone.
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                if (usedEditText.isFocused()) {
                    usedEditText.setText(s.subSequence(0, 1));
                    usedEditText.setSelection(1);
                }
                if (totalEditText.isFocused()) {
                    totalEditText.setText(s.subSequence(0, 1));
                    totalEditText.setSelection(1);
                }

            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The operator name is checked for three substrings in order, and the first match picks the
     * key. A null or empty name, or one matching none, is reported as nodata.
     */
    private static void recordOperatorAdjustClick(Context context) {
        String operator = AccountInfoHelper.getOperator();
        DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK key = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.nodata;
        if (!TextUtils.isEmpty(operator)) {
            if (operator.contains("移动")) {
                key = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.mobile;
            } else if (operator.contains("联通")) {
                key = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.unicom;
            } else if (operator.contains("电信")) {
                key = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.telecom;
            }
        }
        StatisticsReporter.report(context, "FT03014", "d_operator", key.toString());
    }

}
