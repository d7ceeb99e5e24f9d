/*
 * Form view that inflates one layout holding name, email and password inputs, a forgot-password
 * link, a submit button, header texts and an opt-in checkbox, and serves both signing in and
 * creating an account. Every constructor calls init, which caches the child views in fields that
 * all other methods then use. A caller reads input through the layout and edit-text getters,
 * switches modes with showCreateAccountFields, sets the header texts with showFanCashMessage, and
 * attaches click listeners. The view keeps no input state of its own beyond its children.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.AttrRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.AndroidVersionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SignInView extends RelativeLayout {
    private static final String TAG = "SignInView";
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailAddressLayout;
    private TextInputLayout passwordLayout;
    private ClearableTextInputEditText firstName;
    private ClearableTextInputEditText lastName;
    private ClearableTextInputEditText emailAddress;
    private ClearableTextInputEditText password;
    private DalbenexStyledTextView forgotPassword;
    private DalbenexButton submitButton;
    private DalbenexStyledTextView fanCashMessage;
    private DalbenexStyledTextView memberOrNot;
    private DalbenexStyledTextView signInOrCreateAnAccount;
    private CheckBox optInCheckbox;


    public SignInView(@NonNull final Context context) {
        super(context);
        init();
    }

    public SignInView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignInView(@NonNull final Context context,
                        @Nullable final AttributeSet attrs,
                        @AttrRes final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Source-retained int constants, checked only by lint, for showFanCashMessage; any value other
     * than the first three, DO_NOT_SHOW_FANCASH included, takes the default branch there and hides
     * the message, the member text and the link.
     */
    @IntDef({ViewType.LOGIN,
            ViewType.CREATE_ACCOUNT,
            ViewType.CHECKOUT_LOGIN,
            ViewType.DO_NOT_SHOW_FANCASH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
        int LOGIN = 1;
        int CREATE_ACCOUNT = 2;
        int CHECKOUT_LOGIN = 3;
        int DO_NOT_SHOW_FANCASH = 4;
    }


    /**
     * Inflates with this view as parent, so the children are added directly to it, then looks each
     * child up by id; findViewById yields null for an id missing from the layout, and the methods
     * below would then throw on first use.
     */
    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_sign_in_view, this);
        firstNameLayout = findViewById(R.id.create_account_first_name_container);
        lastNameLayout = findViewById(R.id.create_account_last_name_container);
        emailAddressLayout = findViewById(R.id.sign_in_or_create_account_email_address_container);
        passwordLayout = findViewById(R.id.sign_in_or_create_account_password_container);

        firstName = findViewById(R.id.create_account_first_name_value);
        lastName = findViewById(R.id.create_account_last_name_value);
        emailAddress = findViewById(R.id.sign_in_or_create_account_email_address_value);
        password = findViewById(R.id.sign_in_or_create_account_password_value);
        forgotPassword = findViewById(R.id.sign_in_forgot_password);

        // OR-ing keeps the paint flags already set on the link and adds only the underline.
        forgotPassword.setPaintFlags(forgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        submitButton = findViewById(R.id.sign_in_button);

        fanCashMessage = findViewById(R.id.fancash_message);
        memberOrNot = findViewById(R.id.member_or_not);
        signInOrCreateAnAccount = findViewById(R.id.log_in_or_create_an_account);

        optInCheckbox = findViewById(R.id.opt_in_check);
    }

    public TextInputLayout getFirstNameLayout() {
        return firstNameLayout;
    }

    public TextInputLayout getLastNameLayout() {
        return lastNameLayout;
    }

    public TextInputLayout getEmailAddressLayout() {
        return emailAddressLayout;
    }

    public TextInputLayout getPasswordLayout() {
        return passwordLayout;
    }

    /**
     * The fields are the clearable subclass but are handed out as plain TextInputEditText, so
     * callers see only the standard edit-text API.
     */
    public TextInputEditText getFirstNameEditText() {
        return firstName;
    }

    public TextInputEditText getLastNameEditText() {
        return lastName;
    }

    public TextInputEditText getEmailAddressEditText() {
        return emailAddress;
    }

    public TextInputEditText getPasswordEditText() {
        return password;
    }

    /**
     * True shows the first and last name inputs and the opt-in checkbox and hides the
     * forgot-password link; false does the reverse, leaving email and password visible in both
     * modes.
     */
    public void showCreateAccountFields(boolean shouldShow) {
        ViewUtils.showOrHideViews(shouldShow, firstNameLayout,
                lastNameLayout, optInCheckbox);

        ViewUtils.showOrHideViews(!shouldShow, forgotPassword);
        // The autofill calls exist only from API 26, hence the guard; in create-account mode the
        // password is marked not important so autofill services skip it, and in sign-in mode it is
        // marked important and tagged with the password hint.
        if (AndroidVersionUtils.isOreoOrLater()){
            if (shouldShow) {
                password.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            } else {
                password.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
                password.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
            }
        }
    }


    /**
     * LOGIN pairs the not-a-member text with a create-account link, CREATE_ACCOUNT pairs the
     * already-a-member text with a login link, and CHECKOUT_LOGIN hides both, each choosing its
     * own message resource.
     */
    public void showFanCashMessage(@ViewType int viewType) {
        String fancashMessageString = "";
        switch (viewType) {
            case ViewType.LOGIN:
                fancashMessageString = getContext().getString(R.string.dalbenex_loyalty_login_fancash_message);
                signInOrCreateAnAccount.setText(R.string.dalbenex_loyalty_create_an_account);
                memberOrNot.setText(R.string.dalbenex_loyalty_not_a_member);
                ViewUtils.showOrHideViews(true, memberOrNot, signInOrCreateAnAccount);
                break;
            case ViewType.CREATE_ACCOUNT:
                fancashMessageString = getContext().getString(R.string.dalbenex_loyalty_registration_fancash_message);
                signInOrCreateAnAccount.setText(R.string.dalbenex_loyalty_login);
                memberOrNot.setText(R.string.dalbenex_loyalty_already_a_member);
                ViewUtils.showOrHideViews(true, memberOrNot, signInOrCreateAnAccount);
                break;
            case ViewType.CHECKOUT_LOGIN:
                fancashMessageString = getContext().getString(R.string.dalbenex_loyalty_checkout_fancash_message);
                ViewUtils.showOrHideViews(false, memberOrNot, signInOrCreateAnAccount);
                break;
            default:
                ViewUtils.showOrHideViews(false, fanCashMessage, memberOrNot, signInOrCreateAnAccount);
                return;
        }

        // The message view is shown only when StringUtils finds the chosen string not empty, and
        // its text is replaced only then, parsed as HTML so markup in the resource renders as
        // styled text.
        ViewUtils.showOrHideViews(!StringUtils.isEmpty(fancashMessageString), fanCashMessage);
        if (!StringUtils.isEmpty(fancashMessageString)) {
            fanCashMessage.setText(HtmlUtils.fromHtml(fancashMessageString));
        }
    }

    public void setSubmitButtonText(String text) {
        submitButton.setText(text);
    }




    public void setSubmitButtonClickListener(View.OnClickListener listener) {
        submitButton.setOnClickListener(listener);

    }

    public void setForgotPasswordClickListener(View.OnClickListener listener) {
        forgotPassword.setOnClickListener(listener);

    }
    /**
     * This and setAlreadyHaveAnAccountOnClickListener set a listener on the same link view, so
     * whichever is called last replaces the other; register the one that fits the mode passed to
     * showFanCashMessage.
     */
    public void setCreateAccountClickListener (View.OnClickListener listener) {
        signInOrCreateAnAccount.setOnClickListener(listener);
    }

    public void setAlreadyHaveAnAccountOnClickListener (View.OnClickListener listener) {
        signInOrCreateAnAccount.setOnClickListener(listener);
    }

    public void setOptInCheckboxListener(CompoundButton.OnCheckedChangeListener listener) {
        optInCheckbox.setOnCheckedChangeListener(listener);
    }

    /**
     * setChecked notifies the listener from setOptInCheckboxListener only when the checked state
     * actually changes.
     */
    public void toggleCheckBox(boolean checked) {
        optInCheckbox.setChecked(checked);
    }

    public boolean isUserOptIn() {
        return optInCheckbox.isChecked();
    }

    public static String getTAG() {
        return TAG;
    }

}
