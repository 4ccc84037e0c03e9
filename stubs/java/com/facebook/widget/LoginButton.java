// Stand-in for com.facebook.widget.LoginButton (Facebook Android SDK 3.x): a button that logs in
// to Facebook when logged out and logs out when logged in. Logging in opens the active Session
// for the local user with the read permissions given (see the Session stand-in).
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private String mApplicationId;
    private List<String> mReadPermissions = Collections.emptyList();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLogin();
            }
        });
    }

    private void toggleLogin() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
            return;
        }
        if (session == null || session.isClosed()) {
            session = new Session(getContext());
            Session.setActiveSession(session);
        }
        session.open(mReadPermissions, null);
    }

    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions != null ? permissions : Collections.<String>emptyList();
    }
}
