/*
 * Builds a scrollable single-choice list of service plans from an array of operator-and-brand
 * keys, and tags each RadioButton with its key. With type false, a grey header holding the
 * operator name is added whenever the operator differs from the previous entry's. With type true,
 * one sorting note heads the list. Checking a button scrolls it toward the middle of the
 * ScrollView, then forwards the event to the listener given by setOnPlanCheckedListener.
 * getSelectedPlan maps the checked id back to its key, and selectPlan checks a key's button after
 * a 100 ms delay.
 */
package com.iflytek.mobiflow.business.smsquerydata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.mobiflow.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.OperatorInfoManager;

/**
 * @ClassName: ChooseServicePlanDialogView
 * @Description: 展示可选运营商套餐的RadioGroup View
 */

@SuppressLint("ResourceAsColor")
public class ChooseServicePlanDialogView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    /**
     * A copy of the constructor's array, kept in the same order as radioButtons, which lets
     * selectPlan turn an array index into a button.
     */
    private final String[] operatorAndBrands;
    private RadioGroup radioGroup;
    /**
     * Holds one button per key in array order; headers and dividers are not in this list.
     */
    private List<RadioButton> radioButtons;
    /**
     * Called from onCheckedChanged without a null check, so it must be set before any button can
     * be checked.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    private ScrollView scrollView;

    public ChooseServicePlanDialogView(Context pContext, String[] pOperatorAndBrandArray, boolean type) {
        super(pContext);
        this.setOrientation(LinearLayout.VERTICAL);
        // Cloned so that later edits to the caller's array do not change the keys that selectPlan
        // and the last-item divider check compare against.
        operatorAndBrands = pOperatorAndBrandArray.clone();
        // Both sides use the margin_left dimension, so the left and right padding are always
        // equal.
        this.setPadding((int) getResources().getDimension(R.dimen.choose_service_plan_radio_group_margin_left), 0, (int) getResources()
                .getDimension(R.dimen.choose_service_plan_radio_group_margin_left), 0);//RadioGroup左右外边距

        radioGroup = new RadioGroup(pContext);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        radioGroup.setLayoutParams(lp);
        // The view listens to its own group so that it can scroll before it notifies the outside
        // listener.
        radioGroup.setOnCheckedChangeListener(this);
        radioButtons = new ArrayList<>();

        //以运营商为标题分组显示套餐
        if (!type) {
            int i = 0;
            //初始显示的标题
            String operatorUpLine = "";
            while (i < operatorAndBrands.length) {
                // For example, keys whose operators run A, A, B, A give headers A, B, A. Only a
                // change from the previous entry adds a header, and nothing here regroups the
                // keys.
                String operatorThisLine = OperatorInfoManager.getOperatorName(operatorAndBrands[i]);
                //运营商变化时添加新的标题
                if (!operatorUpLine.equals(operatorThisLine)) {
                    operatorUpLine = operatorThisLine;
                    //在radioGroup中添加一个以运营商命名的TextView
                    TextView informTxtView = new TextView(pContext);
                    // Header rows are 32 dp high with 8 dp left padding. They sit inside the
                    // RadioGroup but are TextViews, so they can never be checked.
                    RadioGroup.LayoutParams lp1 = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(pContext, 32));
                    informTxtView.setLayoutParams(lp1);
                    informTxtView.setPadding(DensityUtil.dip2px(pContext, 8), 0, 0, 0);
                    informTxtView.setTextSize(14);
                    informTxtView.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    informTxtView.setTextColor(Color.parseColor("#999999"));
                    informTxtView.setGravity(Gravity.CENTER_VERTICAL);
                    informTxtView.setText(operatorThisLine);
                    radioGroup.addView(informTxtView);
                }
                //添加该套餐的选项
                RadioButton rb = createRadioButton(pContext, operatorAndBrands[i]);
                // Grouped mode shows only the key's brand name, because the operator is already in
                // the header; the flat branch shows the whole key.
                rb.setText(OperatorInfoManager.getDisplayText(OperatorInfoManager.getBrandName(operatorAndBrands[i])));
                //分隔线
                LinearLayout dividerLine = createDividerLine(pContext, operatorAndBrands[i],true);
                radioGroup.addView(rb);
                radioGroup.addView(dividerLine);
                radioButtons.add(rb);
                i++;
            }
        }else{
            // Flat mode puts one 24 dp note row at the top, then every key in the given array
            // order; nothing here sorts them.
            TextView informTxtView = new TextView(pContext);
            RadioGroup.LayoutParams lp1 = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(pContext, 24));
            informTxtView.setLayoutParams(lp1);
            informTxtView.setPadding(DensityUtil.dip2px(pContext, 8), 0, 0, 0);
            informTxtView.setTextSize(12);
            informTxtView.setBackgroundColor(Color.parseColor("#F7F7F7"));
            informTxtView.setGravity(Gravity.CENTER_VERTICAL);
            informTxtView.setText("以下信息按照首字母排序");
            informTxtView.setTextColor(Color.parseColor("#999999"));
            radioGroup.addView(informTxtView);
            for (String operatorAndBrand : operatorAndBrands) {
                RadioButton rb = createRadioButton(pContext, operatorAndBrand);
                rb.setText(OperatorInfoManager.getDisplayText(operatorAndBrand));
                //分隔线
                LinearLayout dividerLine = createDividerLine(pContext, operatorAndBrand,true);
                radioGroup.addView(rb);
                radioGroup.addView(dividerLine);
                radioButtons.add(rb);
            }
        }


        //ScrollView是一个Viewgroup，主要用来解决因屏幕窗口太小，控件不能同时显示问题。ScrollView中的控件可以上下拉动，从而显示被隐藏的部分。




        scrollView = new ScrollView(pContext);

        //选项超过6个时，限定高度为6.5个选项高
        if (operatorAndBrands.length > 6) {
            // The threshold counts keys, not header rows. For example, if dip2px gives 96 for 48
            // dp, eight keys cap the height at 624 px and the rest scroll; in grouped mode the
            // headers use part of that height.
            ViewGroup.LayoutParams svLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            (int) (DensityUtil.dip2px(pContext, 48) * 6.5));
            scrollView.setLayoutParams(svLP);
        } else {
            FrameLayout.LayoutParams svLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(svLP);
        }

        // ScrollView takes a single direct child, so the whole RadioGroup, with its headers and
        // dividers, goes in as one view.
        scrollView.addView(radioGroup);

        this.addView(scrollView);

        //底部分隔线和间距
        LinearLayout dividerLine = createDividerLine(pContext, null, false);
        LinearLayout dividerSpace = createDividerSpace(pContext);

        // Below the scroll area come a 2 px dark line, then a blank row as tall as the
        // margin_bottom dimension.
        this.addView(dividerLine);
        this.addView(dividerSpace);
    }

    /**
     * Hides the platform radio circle and shows radio_btn_drawable at the right end instead.
     * setCompoundDrawables draws with the drawable's current bounds, so they are first set to its
     * minimum size.
     */
    private RadioButton createRadioButton(Context pContext, String operatorAndBrand) {
        RadioButton rb = new RadioButton(pContext);
        RadioGroup.LayoutParams lp1 = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(pContext, 48));
        rb.setLayoutParams(lp1);
        rb.setPadding(DensityUtil.dip2px(pContext, 8), 0, DensityUtil.dip2px(pContext, 8), 0);
        Drawable rb_drawable = this.getResources().getDrawable(R.drawable.radio_btn_drawable);
        rb.setButtonDrawable(android.R.color.transparent);
        rb_drawable.setBounds(0, 0, rb_drawable.getMinimumWidth(), rb_drawable.getMinimumHeight());
        rb.setCompoundDrawables(null, null, rb_drawable, null);
        rb.setBackgroundResource(R.drawable.radio_btn_bg);
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.choose_service_plan_radio_text_size));
        rb.setTextColor(getResources().getColor(R.color.choose_service_plan_radio_text_color));
        // The key is kept in the tag, and getSelectedPlan reads it back instead of the display
        // text.
        rb.setTag(operatorAndBrand);
        return rb;
    }


    /**
     * type为true时生成选项间的浅色分隔线（最后一项不加），否则生成底部的深色分隔线
     */
    private LinearLayout createDividerLine(Context pContext, String operatorAndBrand, boolean type) {
        LinearLayout dividerLine = new LinearLayout(pContext);
        if(type){
            // The comparison with the last key is by value, so any entry equal to it, not only the
            // final one, gets a layout with no params or colour set.
            if (!StringUtil.equals(operatorAndBrand, operatorAndBrands[operatorAndBrands.length - 1])) {
                // These heights are raw pixels, 1 px between items and 2 px at the bottom, not dp.
                RadioGroup.LayoutParams imageLp = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                dividerLine.setLayoutParams(imageLp);
                dividerLine.setBackgroundColor(getResources().getColor(R.color.choose_service_plan_radio_divider_color_light));
            }
        }else{
            RadioGroup.LayoutParams imageLp = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, 2);
            dividerLine.setLayoutParams(imageLp);
            dividerLine.setBackgroundColor(getResources().getColor(R.color.choose_service_plan_radio_divider_color_dark));
        }
        return dividerLine;
    }

    private LinearLayout createDividerSpace(Context pContext) {
        LinearLayout dividerSpace = new LinearLayout(pContext);
        RadioGroup.LayoutParams spaceLp = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                        R.dimen.choose_service_plan_radio_group_margin_bottom));
        dividerSpace.setLayoutParams(spaceLp);
        return dividerSpace;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // For example, with item top 600, scrollY 200 and a viewport 500 px high, topScreen is
        // 400. The view then scrolls by 400 - 250 = 150, which puts the item's top edge at the
        // middle. smoothScrollBy clamps the scroll at either end of the content.
        int scrollY = scrollView.getScrollY(); // 当前滚动位置
        System.out.println("scrollY----->" + scrollY);

        // checkedId comes from the group's own event, so the view found here is one of its
        // RadioButtons.
        RadioButton rb = (RadioButton) group.findViewById(checkedId);
        int top = rb.getTop(); // 选项顶部位置

        // top - scrollY：选项相对可见区域顶部的偏移，滚动使选项居中
        int topScreen = top - scrollY;
        scrollView.smoothScrollBy(0, topScreen - scrollView.getHeight() / 2);


        // 通知外部监听器
        checkedChangeListener.onCheckedChanged(group, checkedId);
    }

    /**
     * @return Return the selected plan. If there is no plan selected, return null.
     */
    public String getSelectedPlan() {
        String planName = null;
        // RadioGroup gives buttons that have no id a generated id when they are added. It reports
        // -1 when nothing is checked, which matches no button, so planName stays null.
        int checkedId = radioGroup.getCheckedRadioButtonId();
        for (RadioButton rb : radioButtons) {
            if (rb.getId() == checkedId) {
                planName = (String) rb.getTag();
            }
        }
        return planName;
    }

    public void setOnPlanCheckedListener(RadioGroup.OnCheckedChangeListener pListener) {
        checkedChangeListener = pListener;
    }

    /**
     * Returns true as soon as pPlan equals a key, before the button is actually checked. The check
     * runs 100 ms later on the calling thread's looper and fires onCheckedChanged, which scrolls
     * and notifies the listener. A null or unknown plan returns false.
     */
    public boolean selectPlan(String pPlan) {
        boolean result = false;
        if (null == pPlan) {
            return false;
        }
        for (int i = 0; i < operatorAndBrands.length; i++) {
            if (operatorAndBrands[i].equals(pPlan)) {
                // Copied into a final local so the delayed Runnable can capture it; it can index
                // radioButtons because both follow the array order.
                final int target = i;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        radioButtons.get(target).setChecked(true);
                    }
                }, 100);
                return true;
            }
        }
        return result;
    }
}
