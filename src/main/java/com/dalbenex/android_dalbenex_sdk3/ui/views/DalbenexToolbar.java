/*
 * A composite toolbar that inflates a fixed set of child views into itself and switches between a
 * normal state and a search state. The normal state shows navigation, title or logo, search and
 * cart icons, and a cart count badge; the search state shows the search field and back icon.
 * Styled attributes are read into fields first, then init inflates the children and applies those
 * fields, so every other method relies on the child views existing. setIsSearching drives the
 * state switch and re-evaluates the badge, whose visibility depends on the count, the search flag
 * and the cart icon's own visibility.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

public class DalbenexToolbar extends FrameLayout {
    /**
     * The search field fades from FROM_ALPHA to TO_ALPHA while sliding back TRANSLATION_X pixels;
     * the duration and start delay below are in milliseconds.
     */
    private static final float FROM_ALPHA = 0f;
    private static final float TO_ALPHA = 1f;
    private static final int TRANSLATION_X = 10;
    private static final int DURATION_ANIMATION = 200;
    private static final int START_DELAY_SEARCH_VIEW_ANIMATION = 500;
    /**
     * Badge text is clamped to this value, so a count of 150 displays as "99".
     */
    private static final int MAX_CART_BADGE_NUMBER = 99;
    /**
     * Static, so one lock is shared by every toolbar instance; it is held while the count is
     * written and the badge refreshed.
     */
    private static final Object CART_COUNT_SYNC_LOCK = new Object();

    private int titleMarginStart;
    private int titleMarginEnd;
    private int titleMarginTop;
    private int titleMarginBottom;
    private int logoMarginStart;
    private int logoMarginEnd;
    private int logoMarginTop;
    private int logoMarginBottom;
    /**
     * -1 marks "no colour configured": setTitleTextColor skips it and the title keeps the colour
     * from its layout.
     */
    private int titleTextColor = -1;

    private TextView title;
    private ImageView logo;
    private ImageView navigationIcon;
    private ImageView searchIcon;
    private ImageView cartIconView;
    private ImageView backIcon;
    private ImageView closeIcon;
    private ImageView discardIcon;
    private SearchView searchView;
    private TextView cartCountView;

    /**
     * Holds the real count; the badge may show a clamped value while this field keeps the
     * unclamped one.
     */
    private int cartCount = 0;
    private boolean isSearching = false;


    public DalbenexToolbar(Context context) {
        super(context);
        init(context);
    }

    public DalbenexToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init, because init applies the stored colour and margins
        // to the inflated views. The single-argument constructor skips this, leaving no colour and
        // zero margins.
        applyAttributes(context, attrs);
        init(context);
    }

    public DalbenexToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
        init(context);
    }

    /**
     * Unset attributes fall back to -1 for the colour and 0 for each margin. The TypedArray is
     * recycled at the end, so nothing may read from it afterwards.
     */
    private void applyAttributes(Context context, @Nullable AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DalbenexToolbar);
        titleTextColor = a.getColor(R.styleable.DalbenexToolbar_dalbenexToolbarTextColor, -1);
        titleMarginStart = a.getDimensionPixelOffset(R.styleable.DalbenexToolbar_dalbenexToolbarTitleMarginStart, 0);
        titleMarginEnd = a.getDimensionPixelOffset(R.styleable.DalbenexToolbar_dalbenexToolbarTitleMarginEnd, 0);
        titleMarginTop = a.getDimensionPixelOffset(R.styleable.DalbenexToolbar_dalbenexToolbarTitleMarginTop, 0);
        titleMarginBottom = a.getDimensionPixelOffset(R.styleable.DalbenexToolbar_dalbenexToolbarTitleMarginBottom, 0);
        logoMarginStart = a.getDimensionPixelOffset(R.styleable.DalbenexToolbar_dalbenexToolbarTitleMarginStart, 0);
        logoMarginEnd = a.getDimensionPixelOffset(R.styleable.DalbenexToolbar_dalbenexToolbarTitleMarginEnd, 0);
        logoMarginTop = a.getDimensionPixelOffset(R.styleable.DalbenexToolbar_dalbenexToolbarTitleMarginTop, 0);
        logoMarginBottom = a.getDimensionPixelOffset(R.styleable.DalbenexToolbar_dalbenexToolbarTitleMarginBottom, 0);
        a.recycle();
    }

    /**
     * Inflating with attachToRoot true makes the inner views children of this layout, where
     * findViewById then resolves them. Every other method dereferences these fields, so they are
     * usable only after this runs.
     */
    private void init(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dalbenex_layout_toolbar_internals, this, true);
        title = findViewById(R.id.title);
        logo = findViewById(R.id.app_logo);
        navigationIcon = findViewById(R.id.nav_icon);
        searchIcon = findViewById(R.id.search_icon);
        cartIconView = findViewById(R.id.cart_icon);
        cartCountView = findViewById(R.id.count);
        searchView = findViewById(R.id.search_view);
        backIcon = findViewById(R.id.back_icon);
        closeIcon = findViewById(R.id.close_icon);
        discardIcon = findViewById(R.id.discard_icon);

        setTitleTextColor(titleTextColor);
        setTitleMargins(titleMarginStart, titleMarginEnd, titleMarginTop, titleMarginBottom);
        setLogoMargins(logoMarginStart, logoMarginEnd, logoMarginTop, logoMarginBottom);
        // Start in the normal state, with the search field and back icon hidden. The badge is
        // evaluated for the initial count of zero, which hides it.
        setIsSearching(false);

    }

    public void setSearchQuery(String query, boolean submit) {
        searchView.setQuery(query, submit);
    }

    public CharSequence getCurrentSearchQuery() {
        return searchView.getQuery();
    }

    public void setSearchViewOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        searchView.setOnQueryTextListener(listener);
    }


    public void setIsSearching(boolean isSearching) {
        this.isSearching = isSearching;

        // The normal views must be toggled before updateCartBadge, because the badge reads the
        // cart icon's visibility. Refreshing the badge first would leave it hidden after leaving
        // search mode.
        ViewUtils.showOrHideViews(!isSearching, navigationIcon, title, logo,
                searchIcon, cartIconView);
        updateCartBadge();

        ViewUtils.showOrHideViews(isSearching, searchView, backIcon);
        if (isSearching) {
            // Entering search replays the fade-and-slide on the search field, then expands it
            // through the SearchView action-view callback.
            animateToolbarView(searchView, START_DELAY_SEARCH_VIEW_ANIMATION);
            searchView.onActionViewExpanded();
        }
    }

    /**
     * Hides only the search field. The search flag and the other views keep their state, so a
     * later setIsSearching call is needed to bring them back into line.
     */
    public void hideSearchView() {
        ViewUtils.showOrHideViews(false, searchView);
    }


    /**
     * Delegates to four setters, one per listener. The close and discard listeners are set
     * separately.
     */
    public void setupToolbarOnClickListeners(OnClickListener searchListener, OnClickListener backListener,
                                             OnClickListener cartListener, OnClickListener navigationListener) {

        setupSearchOnClickListener(searchListener);
        setupBackOnCLickListener(backListener);
        setupCartOnClickListener(cartListener);
        setupNavigationOnClickListener(navigationListener);
    }

    /**
     * The title shares the search listener, so tapping the title acts like tapping the search
     * icon.
     */
    public void setupSearchOnClickListener(OnClickListener listener) {
        searchIcon.setOnClickListener(listener);
        title.setOnClickListener(listener);
    }

    public void setupBackOnCLickListener(OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }

    public void setupCartOnClickListener(OnClickListener listener) {
        cartIconView.setOnClickListener(listener);
    }

    public void setupNavigationOnClickListener(OnClickListener listener) {
        navigationIcon.setOnClickListener(listener);
    }

    public void setupDiscardIconClickListener(OnClickListener listener) {
        discardIcon.setOnClickListener(listener);
    }

    /**
     * setMargins takes left, top, right, bottom, so start and end are applied as left and right
     * whatever the layout direction. The attached params are cast to MarginLayoutParams, which
     * requires the title's parent to supply margin-capable params.
     */
    public void setTitleMargins(int titleMarginStart, int titleMarginEnd, int titleMarginTop, int titleMarginBottom) {
        this.titleMarginStart = titleMarginStart;
        this.titleMarginEnd = titleMarginEnd;
        this.titleMarginTop = titleMarginTop;
        this.titleMarginBottom = titleMarginBottom;

        MarginLayoutParams params = (MarginLayoutParams) title.getLayoutParams();
        params.setMargins(this.titleMarginStart, this.titleMarginTop, this.titleMarginEnd, this.titleMarginBottom);
        title.setLayoutParams(params);

        requestLayout();
    }

    public void setLogoMargins(int logoMarginStart, int logoMarginEnd, int logoMarginTop, int logoMarginBottom) {
        this.logoMarginStart = logoMarginStart;
        this.logoMarginEnd = logoMarginEnd;
        this.logoMarginTop = logoMarginTop;
        this.logoMarginBottom = logoMarginBottom;

        MarginLayoutParams params = (MarginLayoutParams) logo.getLayoutParams();
        params.setMargins(this.logoMarginStart, this.logoMarginTop, this.logoMarginEnd, this.logoMarginBottom);
        logo.setLayoutParams(params);

        requestLayout();
    }

    /**
     * Updates only the stored field and requests layout. The value reaches the title's params the
     * next time setTitleMargins runs.
     */
    public void setTitleMarginStart(int titleMarginStart) {
        this.titleMarginStart = titleMarginStart;
        requestLayout();
    }

    public int getTitleMarginStart() {
        return titleMarginStart;
    }

    public void setTitleMarginEnd(int titleMarginEnd) {
        this.titleMarginEnd = titleMarginEnd;
        requestLayout();
    }

    public int getTitleMarginEnd() {
        return titleMarginEnd;
    }

    public void setTitleMarginTop(int titleMarginTop) {
        this.titleMarginTop = titleMarginTop;
        requestLayout();
    }

    public int getTitleMarginTop() {
        return titleMarginTop;
    }

    public void setTitleMarginBottom(int titleMarginBottom) {
        this.titleMarginBottom = titleMarginBottom;
        requestLayout();
    }

    public int getTitleMarginBottom() {
        return titleMarginBottom;
    }

    /**
     * Title and logo are exclusive, so the logo is always hidden. A null text leaves the title's
     * text and visibility unchanged.
     */
    public void setTitle(String text) {
        logo.setVisibility(View.GONE);
        if (text != null) {
            title.setText(text);
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A -1 argument is a no-op, matching the unset default read from attributes.
     */
    public void setTitleTextColor(int color) {
        if (color != -1) {
            title.setTextColor(color);
        }
    }

    /**
     * Mirrors setTitle: the title is always hidden, and a null drawable leaves the logo as it was.
     */
    public void setLogo(Drawable drawable) {
        title.setVisibility(GONE);
        if (drawable != null) {
            logo.setVisibility(View.VISIBLE);
            logo.setImageDrawable(drawable);
        }
    }

    /**
     * Unlike the drawable overload, this shows the logo whatever the url is. Loading is delegated
     * to ImageUtils.
     */
    public void setLogo(String url) {
        title.setVisibility(View.GONE);
        logo.setVisibility(View.VISIBLE);
        ImageUtils.loadImageInto(url, logo);
    }

    /**
     * A null drawable keeps the current icon.
     */
    public void  setNavigationIcon(Drawable drawable) {
        if (drawable != null) {
            navigationIcon.setImageDrawable(drawable);
        }
    }

    /**
     * Tints only direct children that are ImageButton instances, using SRC_ATOP so the colour
     * fills the drawable's opaque pixels. Deeper descendants and ImageViews that are not
     * ImageButtons are left alone.
     */
    public void setIconColors(@ColorInt int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton) {
                ImageButton iconButton = (ImageButton) child;
                ImageUtils.safeSetColorFilter(iconButton.getDrawable(), color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * The badge shows only when the count is positive, search is off and the cart icon is VISIBLE.
     * Example: for a count of 150 the local copy is clamped to 99 and the text becomes "99", while
     * the field stays 150. A zero or negative count hides the badge.
     */
    @SuppressLint("SetTextI18n")
    private void updateCartBadge() {
        int cartCount = this.cartCount;
        boolean showBadge = cartCount > 0 && !isSearching && cartIconView.getVisibility() == VISIBLE;
        ViewUtils.showOrHideViews(showBadge, cartCountView);
        if (showBadge) {
            if (cartCount > MAX_CART_BADGE_NUMBER) {
                cartCount = MAX_CART_BADGE_NUMBER;
            }
            cartCountView.setText(Integer.toString(cartCount));
        }
    }

    public void setCartCount(int cartCount) {
        synchronized (CART_COUNT_SYNC_LOCK) {
            this.cartCount = cartCount;
            updateCartBadge();
        }
    }

    public int getCartCount() {
        return cartCount;
    }

    public ImageView getCartIcon() {
        return cartIconView;
    }

    public ImageView getSearchIcon() {
        return searchIcon;
    }

    /**
     * The view starts transparent and 10 px right of its current offset, then returns to that
     * offset at full opacity over 200 ms after the delay (500 ms from setIsSearching).
     * ViewPropertyAnimator starts by itself, so no start() call is needed.
     */
    private static void animateToolbarView(View clearOrBackButton, int delay) {
        final float translationInitialX = clearOrBackButton.getTranslationX();

        clearOrBackButton.setAlpha(FROM_ALPHA);
        clearOrBackButton.setTranslationX(translationInitialX + TRANSLATION_X);
        clearOrBackButton.animate()
                .alpha(TO_ALPHA)
                .translationX(translationInitialX)
                .setStartDelay(delay)
                .setDuration(DURATION_ANIMATION)
                .setInterpolator(new FastOutSlowInInterpolator());
    }

    public void setTitleGravityStart() {
        title.setGravity(Gravity.START);
    }

    /**
     * updateCartBadge requires the cart icon to be visible, so a later setCartCount keeps the
     * badge hidden while in this mode.
     */
    public void showDiscardIcon() {
        ViewUtils.showOrHideViews(false, searchIcon, cartIconView, cartCountView);
        discardIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Back, close and navigation are mutually exclusive; showCloseIcon below applies the same
     * rule.
     */
    public void showBackIcon() {
        ViewUtils.showOrHideViews(true,backIcon);
        ViewUtils.showOrHideViews(false,navigationIcon,closeIcon);
    }

    public void showCloseIcon() {
        ViewUtils.showOrHideViews(true, closeIcon);
        ViewUtils.showOrHideViews(false, navigationIcon,backIcon);
    }

    /**
     * Hides the search and right-side views but leaves navigation, back, title and logo untouched.
     */
    public void hideAllIcons() {
        ViewUtils.showOrHideViews(false, searchIcon, searchView, cartIconView, cartCountView,closeIcon,discardIcon);
    }

}
