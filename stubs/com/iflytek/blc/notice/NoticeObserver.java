// Stand-in for the maker's unpublished BLC client interface NoticeObserver: the answer to a
// notice request (code "000000" on success).
package com.iflytek.blc.notice;

public interface NoticeObserver {
    void OnNoticeSuccess(String code, String info, Notice[] notices);

    void OnNoticeFailure(String code, String info);
}
