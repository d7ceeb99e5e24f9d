/*
 * Common parent for the shop activities in this package.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.helium.activities;

import android.support.v7.app.AppCompatActivity;

abstract class BaseHeliumActivity extends AppCompatActivity
{
}
