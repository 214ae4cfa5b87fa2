package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.util.BaseApplication;

import de.greenrobot.event.EventBus;

/**
 * Signs in with username and password and finishes with RESULT_OK.
 */
public class AuthActivity extends AppCompatActivity {

    /** True when the caller waits for the result. */
    public static final String ARG_RETURN_TO_CALLER = "com.fentazo.auctions.ui.AuthActivity.returnToCaller";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        findViewById(R.id.btnLogin).setOnClickListener(v -> {
            v.setEnabled(false);
            BaseApplication.getAppInstance().getUserController().login(
                    ((EditText) findViewById(R.id.inputUsername)).getText().toString().trim(),
                    ((EditText) findViewById(R.id.inputPassword)).getText().toString());
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UserController.LoginSuccessEvent event) {
        setResult(RESULT_OK);
        finish();
    }

    public void onEventMainThread(UserController.LoginErrorEvent event) {
        findViewById(R.id.btnLogin).setEnabled(true);
        ClientErrorWrapper.showErrorCrouton(this, event.getError());
    }
}
