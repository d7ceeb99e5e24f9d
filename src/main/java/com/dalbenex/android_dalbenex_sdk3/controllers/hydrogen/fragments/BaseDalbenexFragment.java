package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments;

import android.support.v4.app.Fragment;

/**
 * Base Class for Fragments in the SDK
 */

public class BaseDalbenexFragment extends Fragment {
}
