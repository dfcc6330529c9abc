/*
 * Shows the help screen from the activity_help layout and has no other behaviour.
 */
package com.velvoro.token.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velvoro.token.R;

public class Help extends AppCompatActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
