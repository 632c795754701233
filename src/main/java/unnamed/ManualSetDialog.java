/*
 * A dialog where the user types the used and total data amounts, pre-filled from stored display
 * data and saved through ManualDataStore when confirmed. The base class creates the dialog, and
 * initContent inflates the body and runs bindViews, which wires listeners and key filters and then
 * fills the fields. Typing goes through onTextChanged, which refreshes the buttons and reshapes
 * the number. Focus changes move the divider highlight between the two fields. The right button
 * saves, refills the fields and dismisses; the left button only dismisses.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;

/**
 * 手动调整Dialog
 *
 */
public class ManualSetDialog extends BaseDialog2 implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    //手动调整 未用流量 下方的线
    ImageView dividerLineLeft;
    //手动调整 已用流量 下方的线
    ImageView dividerLineUsed;
    //已用流量栏的删除按钮
    ImageView usedInputClean;
    //未用流量栏的删除按钮
    ImageView leftInputClean;
    //已用流量输入框
    private EditText usedEditText;
    //未用流量输入框
    private EditText totalEditText;

    /**
     * 构造函数。
     *
     * @param context 构建Dialog所使用的Context
     */
    public ManualSetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the dialog do not dismiss it, so it closes only through dismiss() calls
        // such as the footer buttons.
        setCanceledOnTouchOutside(false);
        // One statistics event is sent each time the dialog is created, tagged with the user's
        // operator.
        reportOperator(context);
    }

    @Override
    protected void initContent() {
        dialogLayout.getTitleView().setText(R.string.manual_set_title);
        // The title is set on dialogLayout before it becomes the content view; the body is then
        // added to its content area.
        setContentView(dialogLayout);
        View body_view = getLayoutInflater().inflate(R.layout.activity_manual_set_data, null);
        dialogLayout.getContentLayout().addView(body_view);
        // bindViews must run after the body is added, because its findViewById calls look up ids
        // inside that inflated layout.
        bindViews();
    }

    /**
     * Nothing is loaded here; the fields are filled by showFlowData at the end of bindViews.
     */
    @Override
    protected void onLoad() {

    }

    private void bindViews() {
        dialogLayout.getExtraLayout().setVisibility(View.GONE);
        dialogLayout.getFootBar().setVisibility(View.VISIBLE);
        dialogLayout.getRightButton().setText(R.string.manual_set_comfirm_btn_text);
        dialogLayout.getRightButton().setOnClickListener(this);
        dialogLayout.getLeftButton().setText(R.string.manual_set_cancel_btn_text);
        dialogLayout.getLeftButton().setOnClickListener(this);
        dividerLineLeft = (ImageView) findViewById(R.id.iv_diveder_line_left);
        dividerLineUsed = (ImageView) findViewById(R.id.iv_diveder_line_used);
        usedInputClean = (ImageView) findViewById(R.id.iv_used_input_clean);
        leftInputClean = (ImageView) findViewById(R.id.iv_left_input_clean);
        leftInputClean.setOnClickListener(this);
        usedInputClean.setOnClickListener(this);
        usedEditText = (EditText) findViewById(R.id.et_used);
        totalEditText = (EditText) findViewById(R.id.et_total);
        usedEditText.setOnFocusChangeListener(this);
        totalEditText.setOnFocusChangeListener(this);
        usedEditText.addTextChangedListener(this);
        totalEditText.addTextChangedListener(this);

        //判断非法输入
        usedEditText.setKeyListener(new DigitsKeyListener(false, true));
        // The used field accepts digits and a decimal point, while the total field accepts digits
        // only, with no sign and no point.
        totalEditText.setKeyListener(new DigitsKeyListener(false, false));
        // This runs last because setText fires the text watchers, and those need both fields, both
        // clean icons and the footer buttons already bound.
        showFlowData();
    }

    /**
     * 加载并显示本地流量数据在中间
     */
    private void showFlowData() {
        EditText usedEdTex = (EditText) findViewById(R.id.et_used);
        EditText totalEdTex = (EditText) findViewById(R.id.et_total);
        FlowDisplayDataStore store = FlowDisplayDataStore.getInstance();
        FlowInfo data = store.loadMainDisplayData();
        float usedFlow = data.getUsedFlow();
        // The used value shown is the stored value plus the locally counted total, converted
        // through FlowFormatter.toMegabytes.
        usedFlow += FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum());
        float totalFlow = data.getTotalFlow();
        int usedFlowState = data.getUsedState();
        int totalFlowState = data.getTotalState();

        // A state of 1 means the value is shown and any other state leaves the field blank. For
        // example, used state 1 and total state 0 show only the used amount.
        if (1 == usedFlowState && 1 == totalFlowState) {
            usedEdTex.setText(FlowFormatter.formatNumber(usedFlow));
            totalEdTex.setText(FlowFormatter.formatNumber(totalFlow));
        } else if (totalFlowState == 0 && 1 == usedFlowState) {
            totalEdTex.setText("");
            usedEdTex.setText(FlowFormatter.formatNumber(usedFlow));
        } else if (usedFlowState == 0 && 1 == totalFlowState) {
            usedEdTex.setText("");
            totalEdTex.setText(FlowFormatter.formatNumber(totalFlow));
        } else {
            totalEdTex.setText("");
            usedEdTex.setText("");
        }
    }

    /**
     * 保存界面输入的
     */
    private void saveFlowData() {
        EditText usedEdTex = (EditText) findViewById(R.id.et_used);
        EditText totalEdTex = (EditText) findViewById(R.id.et_total);
        float usedFlow;
        float totalFlow;

        // Both values are parsed in one try block, so an empty or partial field in either box
        // means nothing is saved.
        try {
            usedFlow = Float.parseFloat(usedEdTex.getText().toString());
            totalFlow = Float.parseFloat(totalEdTex.getText().toString());
        } catch (NumberFormatException ex) {
            Toast.makeText(context, "输入不正确或不完整", Toast.LENGTH_SHORT).show();
            return;
        }

        ManualDataStore store = ManualDataStore.getInstance();
        // Only ManualDataStore is written here; FlowDisplayDataStore, which showFlowData reads, is
        // not touched by this method.
        store.saveManualData(usedFlow, totalFlow);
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
            case R.id.dlg_foot_bar_left_btn:
                dismiss();
                break;
            case R.id.dlg_foot_bar_right_btn:
                // After save, the fields are refilled from the display store, and the dialog
                // closes whether or not parsing succeeded.
                saveFlowData();
                showFlowData();
                dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        // With two fields, losing focus on one is treated as the other gaining it, so the other
        // field's line is highlighted.
        switch (view.getId()) {
            case R.id.et_total:
                if (isFocused) {
                    highlightFocusLine(R.id.et_total);
                } else {
                    highlightFocusLine(R.id.et_used);
                }
                // The clean icons depend on focus as well as text, so they are recomputed on every
                // focus change.
                updateButtonState();
                break;
            case R.id.et_used:
                if (isFocused) {
                    highlightFocusLine(R.id.et_used);
                } else {
                    highlightFocusLine(R.id.et_total);
                }
                updateButtonState();
                break;
        }
    }

    /**
     * 根据光标指派高亮边框
     */
    private void highlightFocusLine(int id) {
        ImageView highLightLine;
        ImageView lowLightLine;
        // Only et_used selects the used line; any other id highlights the line under the total
        // field.
        if (R.id.et_used == id) {
            highLightLine = dividerLineUsed;
            lowLightLine = dividerLineLeft;
        } else {
            highLightLine = dividerLineLeft;
            lowLightLine = dividerLineUsed;
        }

        if (lowLightLine != null) {
            ViewGroup.LayoutParams params = lowLightLine.getLayoutParams();
            // The inactive line is set to 1 pixel and the active line to 2 pixels, since layout
            // params heights are in pixels.
            params.height = 1;
            lowLightLine.setLayoutParams(params);
            lowLightLine.setBackgroundColor(0xFFD9D9D9);
        }
        if (highLightLine != null) {
            ViewGroup.LayoutParams params = highLightLine.getLayoutParams();
            params.height = 2;
            highLightLine.setLayoutParams(params);
            highLightLine.setBackgroundColor(0xFF3399FF);
        }
    }

    /**
     * 刷新完成按钮
     */
    private void updateButtonState() {
        // Confirm is enabled only when both fields hold text; the contents are checked only later,
        // when saveFlowData parses them.
        if (TextUtils.isEmpty(usedEditText.getText()) || (TextUtils.isEmpty(totalEditText.getText()))) {
            dialogLayout.getRightButton().setEnabled(false);
        } else {
            dialogLayout.getRightButton().setEnabled(true);
        }

        // A clean icon shows only for the focused field, and only when that field is not empty.
        if (usedEditText.isFocused() && (!TextUtils.isEmpty(usedEditText.getText()))) {
            usedInputClean.setVisibility(View.VISIBLE);
        } else {
            usedInputClean.setVisibility(View.GONE);
        }

        if (totalEditText.isFocused() && (!TextUtils.isEmpty(totalEditText.getText()))) {
            leftInputClean.setVisibility(View.VISIBLE);
        } else {
            leftInputClean.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 规范化输入框中小数点前5位，后两位
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One watcher serves both fields, so every rewrite below targets whichever field has
        // focus. Each setText calls this method again with the shortened text, which then passes
        // these checks.
        updateButtonState();
        //最多输入5位整数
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

        //只能输入两位小数
        if (s.toString().contains(".")) {
            // This counts the digits after the point. For "3.14159" the point is at index 1, so
            // 7-1-1=5 exceeds 2 and the text is cut to index 4, giving "3.14".
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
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

        // A lone "." becomes "0.", and the cursor is placed after both characters.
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

        // A leading zero may only be followed by a point. "07" is cut back to "0", while "0.5" is
        // kept.
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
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

    /**
     * All the input reshaping is done in onTextChanged, so this callback is left empty.
     */
    @Override
    public void afterTextChanged(Editable s) {


    }

    /**
     * 手动调整点击--客户端上报日志
     */
    private static void reportOperator(Context context) {
        // The operator string is matched by substring against three names, in order. No match, or
        // an empty string, keeps the nodata key.
        String oper = AccountManager.getUserOperator();
        DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK key = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.nodata;
        if (!TextUtils.isEmpty(oper)) {
            if (oper.contains("移动")) {
                key = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.mobile;
            } else if (oper.contains("联通")) {
                key = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.unicom;
            } else if (oper.contains("电信")) {
                key = DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.telecom;
            }
        }
        // The chosen key is sent as its enum name under event FT03014 with the d_operator field.
        StatisticsReporter.report(context, "FT03014", "d_operator", key.toString());
    }
}
