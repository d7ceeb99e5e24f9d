/*
 * Entry activity that starts the store with the token from string resources and no deep link, then
 * finishes at once.
 */
package com.dalbenex.shared.inhouse;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalbenex.android_dalbenex_sdk3.DalbenexStore;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DalbenexStore.startStore(getString(R.string.store_token), null);
        finish();
    }
}
