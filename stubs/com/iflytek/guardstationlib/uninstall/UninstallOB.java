// Stand-in for the maker's unpublished guard-station library class UninstallOB, which watched for the
// app's own removal to open a survey page. The stand-in watches nothing and contacts no URL; it only
// keeps the page it was given.
package com.iflytek.guardstationlib.uninstall;

import android.content.Context;

public class UninstallOB {

    private String surveyUrl;

    public void startWatching(Context context, String url) {
        surveyUrl = url;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }
}
