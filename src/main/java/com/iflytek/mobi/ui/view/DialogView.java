package com.iflytek.mobi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.AppResources;
import unnamed.Logger;

/**
 * Inflates dialog_layout into itself and caches the child views. After onDetachedFromWindow the
 * children are removed and most cached fields are null, so the getters then return null.
 */
public class DialogView extends LinearLayout {

	protected RelativeLayout rootLayout;
	protected TextView titleView;
	protected TextView messageView;
	protected LinearLayout iconLayout;
	protected LinearLayout buttonLayout;
	protected LinearLayout contentLayout;
	protected Button leftButton;
	protected Button rightButton;
	protected Button singleButton;
	protected Button extraButton;
	protected LinearLayout extraLayout;
	protected LinearLayout bottomLayout;

	public DialogView(Context context) {
		this(context, null);
	}

	public DialogView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView2(context);
	}

	/**
	 * Runs from the constructor, so an override in a subclass executes before that subclass's own
	 * field initializers.
	 */
	protected void initView2(Context context) {
        Logger.d("DialogView", "-------------->> initView()");
		// Wrap content on both axes, so the view sizes to its children rather than filling the
		// window.
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		// With this as root, inflate attaches the layout to this view and returns the root.
		// rootView is therefore this DialogView itself, which is why the LinearLayout cast holds.
		LinearLayout rootView = (LinearLayout) LayoutInflater.from(context)
				.inflate(AppResources.LayoutIds.dialog_layout, this);

		rootLayout = (RelativeLayout) rootView
				.findViewById(AppResources.ViewIds.dialog_root);
		titleView = (TextView) rootView.findViewById(AppResources.ViewIds.dialog_title);
		messageView = (TextView) rootView.findViewById(AppResources.ViewIds.dialog_message);
		iconLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.dialog_icon_layout);
		buttonLayout = (LinearLayout) rootView
				.findViewById(AppResources.ViewIds.dialog_button_layout);
		contentLayout = (LinearLayout) rootView
				.findViewById(AppResources.ViewIds.dialog_content_layout);
		singleButton = (Button) rootView.findViewById(AppResources.ViewIds.dialog_single_button);
		extraLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.dialog_extra_layout);
		leftButton = (Button) rootView.findViewById(AppResources.ViewIds.dialog_left_button);
		rightButton = (Button) rootView.findViewById(AppResources.ViewIds.dialog_right_button);
		bottomLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.dialog_bottom_layout);
		extraButton = (Button) rootView.findViewById(AppResources.ViewIds.dialog_extra_button);

	}

	/**
	 * The getters return the cached children and give null once the view has been detached.
	 */
	public TextView getTitleView() {
		return titleView;
	}

	public LinearLayout getButtonLayout() {
		return buttonLayout;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public Button getExtraButton() {
		return extraButton;
	}

	public Button getSingleButton() {
		return singleButton;
	}

	public LinearLayout getExtraLayout() {
		return extraLayout;
	}

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	public Button getSingleButtonBar() {
		return singleButton;
	}

	public LinearLayout getDoubleButtonBar() {
		return buttonLayout;
	}

	public LinearLayout getTwoButtonBar() {
		return buttonLayout;
	}

	public LinearLayout getButtonGroup() {
		return buttonLayout;
	}

	public Button getConfirmButton() {
		return rightButton;
	}

	public Button getCancelButton() {
		return leftButton;
	}

	public Button getFirstButton() {
		return leftButton;
	}

	public Button getSecondButton() {
		return rightButton;
	}

	public Button getCloseButton() {
		return extraButton;
	}

	@Override
	protected void onDetachedFromWindow() {
        Logger.d("DialogView", "onDetachedFromWindow()");
		super.onDetachedFromWindow();
		// All children are removed and the references dropped. A detached instance cannot be shown
		// again, so build a new DialogView instead.
		this.removeAllViews();
		
		rootLayout = null;
		 titleView = null;
		 messageView = null;
		 buttonLayout = null;
		contentLayout = null;
		 singleButton= null;
		 extraLayout = null;
		 leftButton = null;
		 rightButton = null;
		 bottomLayout = null;
		 extraButton= null;
	}
}
