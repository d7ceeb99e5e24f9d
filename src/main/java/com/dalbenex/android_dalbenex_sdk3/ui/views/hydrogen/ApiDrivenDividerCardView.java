/*
 * A full-width horizontal divider whose downward shadow drawable is its background; each
 * constructor calls the same init, so it looks the same whether built in code or from XML.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;

public class ApiDrivenDividerCardView extends BaseApiDrivenView {

    public ApiDrivenDividerCardView(Context context) {
        super(context);
        init();
    }

    public ApiDrivenDividerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApiDrivenDividerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The height is the divider dimension resource, converted to pixels.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.dalbenex_divider_with_shadow_height)));
        setBackground(getContext().getDrawable(R.drawable.dalbenex_shadow_down_divider));
    }
}
