/*
 * Shows the login layout without a title bar, then immediately opens MainActivity; no credentials
 * are read or checked here.
 */
package com.garleria.fhnoteapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        loginSuccess();
    }

    /**
     * Calling finish right after startActivity means back from MainActivity does not return to
     * this screen.
     */
    private void loginSuccess(){
        Intent intent = new Intent(LoginActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
