// Stand-in for the maker's unpublished media library enum MobiGuardMediaType: which spoken
// broadcast ("播报") a flow notification offers, handed on by name in the notification intent.
package com.iflytek.guardstationlib.media;

public enum MobiGuardMediaType {
    MAINCARD_LT_20, MAINCARD_LT_10, MAINCARD_LT_0,
    SUBCARD_LT_20, SUBCARD_LT_10, SUBCARD_LT_0,
    MONTH_BEGIN, MONTH_MID, MONTH_END
}
