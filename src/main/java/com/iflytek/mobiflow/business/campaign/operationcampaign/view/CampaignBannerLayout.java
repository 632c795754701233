package com.iflytek.mobiflow.business.campaign.operationcampaign.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.iflytek.mobiflow.business.campaign.operationcampaign.constant.OperationCampginLocalId;
import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosRelationInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import unnamed.ActivityRouter;
import unnamed.Logger;
import unnamed.OperationCampaignBizHelper;

/**
 * 广告位：显示活动图片，点击打开活动链接
 */
public class CampaignBannerLayout extends FrameLayout implements View.OnClickListener {

	protected final OperationCampaignBizHelper mHelper;
	private final OperationCampginLocalId posInfo;
	private ImageView imageView;
	private CampaignPosRelationInfo info;

	public CampaignBannerLayout(Context context, OperationCampaignBizHelper helper, OperationCampginLocalId posInfo,
			int layoutRes) {
		super(context);
		this.mHelper = helper;
		this.posInfo = posInfo;
		if (layoutRes != 0) {
			View root = LayoutInflater.from(context).inflate(layoutRes, this, true);
			imageView = (ImageView) root.findViewWithTag("banner_image");
		}
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		setOnClickListener(this);
	}

	public OperationCampginLocalId getPosInfo() {
		return posInfo;
	}

	public void showInfo(CampaignPosRelationInfo info) {
		this.info = info;
		if (info == null || TextUtils.isEmpty(info.getContent())) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		}
		imageLoader.displayImage(info.getContent(), imageView);
	}

	@Override
	public void onClick(View v) {
		if (info == null) {
			return;
		}
		String link = !TextUtils.isEmpty(info.getUrl()) ? info.getUrl() : info.getNextAction();
		Logger.debug("CampaignBannerLayout", "banner click " + link);
		if (!TextUtils.isEmpty(link)) {
			ActivityRouter.open(getContext(), Uri.parse(link));
		}
	}
}
