/*
 * Shows the activity_jump_acitivity layout and nothing else; it has no fields, listeners or
 * navigation.
 */
package com.garleria.fhnoteapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;

public class JumpAcitivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_acitivity);
    }
}
