/*
 * A plain View with the three standard constructors and no drawing, state or behavior of its own,
 * so it can be placed in XML layouts or created in code.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DalbenexEmptyView extends View {

    public DalbenexEmptyView(Context context) {
        super(context);
    }

    public DalbenexEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DalbenexEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
