/*
 * Base for fragments that must be hosted by HeliumShopActivity. onAttach stores the host in
 * activity so subclasses can read and update its search. Any other host makes onAttach throw
 * IllegalStateException.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.helium.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dalbenex.android_dalbenex_sdk3.controllers.helium.activities.HeliumShopActivity;

public abstract class BaseHeliumFragment extends Fragment
{
    protected HeliumShopActivity activity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof HeliumShopActivity) activity = (HeliumShopActivity) context;
        else throw new IllegalStateException("Helium Fragments must live in a Helium Shop Activity");
    }
}
