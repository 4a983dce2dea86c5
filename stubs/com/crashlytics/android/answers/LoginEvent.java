// Stand-in for Crashlytics Answers' LoginEvent (analytics service): a login, its method and whether it worked.
package com.crashlytics.android.answers;

public class LoginEvent {
    private String mMethod;
    private Boolean mSuccess;

    public LoginEvent putMethod(String method) {
        mMethod = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        mSuccess = success;
        return this;
    }

    @Override
    public String toString() {
        return "LoginEvent method=" + mMethod + " success=" + mSuccess;
    }
}
