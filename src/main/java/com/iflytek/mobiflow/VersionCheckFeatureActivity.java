/*
 * Adds a test options menu to the main entry screen. Version check opens UpdateDialog, feedback
 * opens FeedbackActivity, and app_recommend is consumed without doing anything.
 */
package com.iflytek.mobiflow;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.iflytek.mobiflow.business.feedback.FeedbackActivity;
import com.iflytek.mobiflow.business.versionupdate.UpdateDialog;

public class VersionCheckFeatureActivity extends MainEntryActivity {
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu_for_test_version_check,
				menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case R.id.version_check:
			Intent updateDialog = new Intent(this, UpdateDialog.class);
			startActivity(updateDialog);
			return true;
		case R.id.app_recommend:
			return true;
		case R.id.feedback:
			Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			return true;
		}
		// Items not matched here are left for other handlers.
		return false;
	}
}
