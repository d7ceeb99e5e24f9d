/*
 * Base for views built from a PageSection returned by the network layer. setPageSection copies the
 * section's title, link URL, image URL and child items into protected fields for subclasses and
 * keeps the section itself. getSectionType maps the stored section's identifier to an
 * ApiDrivenPageSectionViewType.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;

import java.util.List;

public abstract class BaseApiDrivenView extends FrameLayout {

    private static final String TAG = "BaseApiDrivenView";
    /**
     * Null until setPageSection receives a non-null section, so subclasses reading it before then
     * get null.
     */
    protected PageSection pageSection;
    protected String title;
    protected String linkUrl;
    protected String imageUrl;
    protected String subtitle;
    protected List<PageSection> subItems;


    public BaseApiDrivenView(@NonNull Context context) {
        super(context);
        init();
    }

    public BaseApiDrivenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseApiDrivenView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }


    /**
     * Returns null when no section is set or its identifier matches no type; an empty identifier
     * makes fromIdentifier throw IllegalArgumentException instead.
     */
    @Nullable
    public ApiDrivenPageSectionViewType getSectionType() {
        if (pageSection == null) {
            return null;
        }

        return ApiDrivenPageSectionViewType.fromIdentifier(pageSection.getIdentifier());
    }

    public void setPageSection(PageSection pageSection) {
        // A null section is logged and ignored, so the previous section and its copied fields stay
        // in place.
        if (pageSection == null) {
            FanLog.e(TAG, "Attempted to set Page Section with null data");
            return;
        }
        this.title = pageSection.getTitle();
        this.linkUrl = pageSection.getLinkUrl();
        this.imageUrl = pageSection.getImageUrl();
        this.subItems = pageSection.getItems();
        this.pageSection = pageSection;
    }

}
