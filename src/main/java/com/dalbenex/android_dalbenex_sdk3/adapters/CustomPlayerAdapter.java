/*
 * Supplies player options to a spinner, adding a header option built from the given text at
 * position 0, ahead of the supplied players. Each row shows the display name, followed by the
 * player number when one is set.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOptionPlayer;

import java.util.List;

public class CustomPlayerAdapter extends BaseSpinnerAdapter<CustomOptionPlayer> implements SpinnerAdapter {

    private static final String TAG = "CustomPlayerAdapter";

    public CustomPlayerAdapter(@NonNull List<CustomOptionPlayer> dataSet, @NonNull String headerText) {
        super(dataSet);
        // add a header value
        addItem(new CustomOptionPlayer(headerText), 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        TextView textView = getTextView(convertView, context);

        CustomOptionPlayer customOptionPlayer = getItem(position);

        // add player number next to the name of each view item
        if (customOptionPlayer.getPlayerNumber() != null) {
            // The number is converted to a string before formatting, so the resource pattern
            // receives two text arguments: the name and the number.
            textView.setText(context.getString(R.string.dalbenex_custom_player_name,
                    customOptionPlayer.getDisplayName(), String.valueOf(customOptionPlayer.getPlayerNumber())
                )
            );
        } else {
            textView.setText(customOptionPlayer.getDisplayName());
        }

        return textView;
    }

}
