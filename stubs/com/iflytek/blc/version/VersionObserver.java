// Stand-in for the maker's unpublished BLC client interface VersionObserver: the answer to a version
// check.
package com.iflytek.blc.version;

public interface VersionObserver {

    void OnVersionSuccess(String statusCode, String info, ClientUpdateInfo updateInfo);

    void OnVersionFailure(String errorCode, String info);
}
