// Stand-in for the maker's unpublished library class UmengActivity: the Activity base that hooks
// the Umeng analytics SDK into each screen's lifecycle. With no analytics service here it is a plain
// Activity; the lifecycle methods stay Android's own (protected), so the app's bases can narrow to them.
package com.iflytek.guardstationlib.umeng;

import android.app.Activity;

public class UmengActivity extends Activity {
}
