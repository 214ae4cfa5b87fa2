/*
 * Signs in with a username and password, stores the returned token and user profile, then posts
 * LoginSuccessEvent; any throwable from these steps posts LoginErrorEvent with that throwable and
 * is not retried.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.LoginResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Signs in: keeps the token and the user's profile.
 */
public class LoginJob extends BaseJob {

    private final String mUsername;
    private final String mPassword;

    public LoginJob(String username, String password) {
        super(new Params(1000).requireNetwork());
        mUsername = username;
        mPassword = password;
    }

    @Override
    public void onRun() throws Throwable {
        LoginResponse response = getApiService().login(mUsername, mPassword);
        // Stored before the profile and the success event, so a LoginSuccessEvent subscriber
        // already finds both the token and the profile in place.
        AuthController.getInstance().setToken(response.token);
        BaseApplication.getAppInstance().getUserController().setUserProfile(response.user);
        EventBus.getDefault().post(new UserController.LoginSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new UserController.LoginErrorEvent(throwable));
        return false;
    }
}
