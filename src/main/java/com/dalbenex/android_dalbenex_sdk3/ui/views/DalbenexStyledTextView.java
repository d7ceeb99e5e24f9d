/*
 * A text view whose only added behaviour is showing placeholder text in the layout editor. The
 * nested enum maps integer style codes to named constants and back.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DalbenexStyledTextView extends AppCompatTextView {
    private static final String TEXT = "Text";
    public enum TextViewType {
        DARK(0), LIGHT(1), LINK(2), SALE(3), SHIP_MESSAGE(4), NO_DYNAMIC_STYLE(5), INVALID(Integer.MAX_VALUE);
        private int type;

        TextViewType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Scans every constant in declaration order. Any code with no match, negative ones
         * included, yields INVALID rather than null.
         */
        public static TextViewType fromInt(int i) {
            for (TextViewType type : TextViewType.values()) {
                if (type.getType() == i) {
                    return type;
                }
            }
            return INVALID;
        }
    }


    public DalbenexStyledTextView(final Context context) {
        this(context, null);
    }

    public DalbenexStyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Edit-mode previews get placeholder text so the otherwise empty view is visible in the
        // editor.
        if (isInEditMode()) {
            setText(TEXT);
            return;
        }
    }

}
