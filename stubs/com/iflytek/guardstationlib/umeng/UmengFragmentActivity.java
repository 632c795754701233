// Stand-in for the maker's unpublished library class UmengFragmentActivity: the support-v4
// FragmentActivity base that hooks the Umeng analytics SDK into each screen's lifecycle. With no
// analytics service here it is a plain FragmentActivity with the lifecycle methods left as they are.
package com.iflytek.guardstationlib.umeng;

import android.support.v4.app.FragmentActivity;

public class UmengFragmentActivity extends FragmentActivity {
}
