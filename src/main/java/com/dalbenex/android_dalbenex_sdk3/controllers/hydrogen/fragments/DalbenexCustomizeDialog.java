/*
 * Shows a modal dialog where the user fills in customizations for a product. There is one input
 * per custom option, either a spinner of fixed values or a free-text field, plus an optional
 * player picker that fills the player name and number fields and optional size buttons. Inputs
 * arrive through newInstance as fragment arguments. onCreateView builds the views, tags each
 * option view with its option index and keeps them in customOptionViewList, and
 * onViewStateRestored refills them from saved or passed CustomOptionParam values. Each input
 * change calls validate to enable or disable submit, and submit, cancel and back all collect the
 * values, hand them to the registered CustomizeDialogListener and dismiss.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.CustomPlayerAdapter;
import com.dalbenex.android_dalbenex_sdk3.adapters.CustomValueAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOptionPlayer;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomValue;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.listeners.OnProductItemClickListener;
import com.dalbenex.android_dalbenex_sdk3.networking.models.CustomOptionParam;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexFlowLayout;
import com.dalbenex.android_dalbenex_sdk3.utils.ProductViewUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment for Customizable Products
 */

public class DalbenexCustomizeDialog extends DialogFragment {
    /**
     * Bundle keys. SELECTED_SIZE is written only to saved state, CUSTOM_OPTION_PARAMS both to the
     * arguments and to saved state, and the rest only to the arguments.
     */
    private static final String TAG = "DalbenexCustomizeDialog";
    private static final String CUSTOM_OPTIONS = "custom_options";
    private static final String CUSTOM_OPTION_PLAYERS = "custom_option_players";
    private static final String SELECTED_SIZE = "selected_size";
    private static final String SIZE_ITEMS = "size_items";
    private static final String CUSTOM_OPTION_PARAMS = "custom_option_params";

    private LinearLayout customOptionContainer;
    private DalbenexFlowLayout optionContainer;
    private List<CustomOption> customOptions;
    private List<CustomOptionPlayer> customOptionPlayers;
    /**
     * Option views in creation order. setupCustomOptions stops at the first view it cannot build,
     * so an entry's list index equals its Integer tag, which is also the option's index in
     * customOptions.
     */
    private List<View> customOptionViewList = new ArrayList<>();
    /**
     * Root of the player picker, or null when no players were passed; restore and save use it to
     * find the player spinner.
     */
    private View spinnerContainer;
    private CustomizeDialogListener customizeDialogListener;
    private Button submitButton;

    private Item selectedItem;
    private List<Item> sizeItems;
    /**
     * Holds the values passed in through the arguments or saved state until the views are filled,
     * and the values collected at save time afterwards.
     */
    private List<CustomOptionParam> customOptionParams = new ArrayList<>();
    /**
     * Set in onCreateView; when true, validate keeps submit disabled until a size button has set
     * selectedItem.
     */
    private boolean hasSizeItems = false;

    public static DalbenexCustomizeDialog newInstance(@NonNull List<CustomOption> customOptions, @NonNull List<CustomOptionPlayer> customOptionPlayers,
                                                      @NonNull List<Item> sizeItems, @NonNull List<CustomOptionParam> customOptionParams) {
        // Each list is copied into a new ArrayList because the Bundle needs an ArrayList of
        // Parcelable items.
        DalbenexCustomizeDialog customizeDialog = new DalbenexCustomizeDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(CUSTOM_OPTIONS, new ArrayList<>(customOptions));
        arguments.putParcelableArrayList(CUSTOM_OPTION_PLAYERS, new ArrayList<>(customOptionPlayers));
        arguments.putParcelableArrayList(SIZE_ITEMS, new ArrayList<>(sizeItems));
        arguments.putParcelableArrayList(CUSTOM_OPTION_PARAMS, new ArrayList<>(customOptionParams));

        customizeDialog.setArguments(arguments);
        return customizeDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press is routed to saveCustomization(false), so the listener hears about it and the
        // dialog dismisses itself instead of using the default cancel.
        Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                saveCustomization(false);
            }
        };

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside are ignored, so only submit, cancel or back close the dialog, and each
        // goes through saveCustomization. Resizing for the soft keyboard keeps the text fields
        // reachable while typing.
        dialog.setCanceledOnTouchOutside(false);
        if(dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dalbenex_layout_customize_dialog, container);
        customOptionContainer = (LinearLayout) view.findViewById(R.id.custom_option_container);
        optionContainer = (DalbenexFlowLayout) view.findViewById(R.id.dialog_option_container);
        TextView customizeTitle = (TextView) view.findViewById(R.id.customize_title);
        TextView selectOptionTitle = (TextView) view.findViewById(R.id.select_option_title);

        Button cancelBtn = (Button) view.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveCustomization(false);
            }
        });

        // Starts disabled; only validate turns it on, once the size and option checks pass.
        submitButton =  (Button) view.findViewById(R.id.add_to_cart_button);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveCustomization(true);
            }
        });

        // Without arguments the lists stay null, and the sections below treat them as empty.
        if (getArguments() != null) {
            customOptions = getArguments().getParcelableArrayList(CUSTOM_OPTIONS);
            customOptionPlayers = getArguments().getParcelableArrayList(CUSTOM_OPTION_PLAYERS);
            customOptionParams = getArguments().getParcelableArrayList(CUSTOM_OPTION_PARAMS);
            sizeItems = getArguments().getParcelableArrayList(SIZE_ITEMS);
        }

        boolean isPlayersNotEmpty = (customOptionPlayers != null && customOptionPlayers.size() > 0);
        if (isPlayersNotEmpty) {
            // The player picker goes first, followed by an "or" divider, so the user either picks
            // a player or types the fields by hand.
            spinnerContainer = setupPlayers(inflater, customOptionContainer, customOptionPlayers);
            addDividerTextView();
        }

        boolean isCustomOptionsNotEmpty = (customOptions != null && customOptions.size() > 0);
        // Shows or hides the customize title and the option container together, depending on
        // whether any options exist.
        ViewUtils.showOrHideViews(isCustomOptionsNotEmpty, customizeTitle, customOptionContainer);
        if (isCustomOptionsNotEmpty) {
            setupCustomOptions(inflater, customOptionContainer, customOptions);
        }

        hasSizeItems = (sizeItems != null && sizeItems.size() > 0);
        ViewUtils.showOrHideViews(hasSizeItems, selectOptionTitle, optionContainer);
        if (hasSizeItems) {
            // selectedItem is still null on a fresh instance, so no size starts selected. A click
            // records the item, revalidates, and then marks the clicked button as the selected one
            // in the group.
            ProductViewUtils.setupSizeButtons(inflater, optionContainer, sizeItems, selectedItem, new OnProductItemClickListener() {
                @Override
                public void onClick(ViewGroup container, View sizeItemView, Item item) {
                    selectedItem = item;
                    validate();
                    ViewUtils.onSelectedChangedForToggleGroup(container, sizeItemView);
                }
            });
        }

        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Saved state wins over the params from the arguments. On first show savedInstanceState is
        // null, so the argument values fill the views.
        if (savedInstanceState != null) {
            customOptionParams = savedInstanceState.getParcelableArrayList(CUSTOM_OPTION_PARAMS);
            selectedItem = savedInstanceState.getParcelable(SELECTED_SIZE);

        }

        // Runs whether or not a size is chosen, so option values come back even when no size was
        // selected.
        restoreCustomOptionValues();

        // Without a chosen size the method stops here, so validate is not called from this path.
        if (selectedItem == null) {
            return;
        }

        validate();

        // Restore selected item view
        for (int i=0; i< optionContainer.getChildCount(); i++) {
            // Every child of optionContainer is a size button (a TextView). Sizes are matched
            // case-insensitively on the button text.
            TextView sizeTextView = (TextView) optionContainer.getChildAt(i);

            // An empty saved size never matches, so no button is selected. Example: a saved size
            // of "m" selects the button showing "M".
            if (!StringUtils.isEmpty(selectedItem.getSize())
                    && selectedItem.getSize().equalsIgnoreCase(sizeTextView.getText().toString())) {
                ViewUtils.onSelectedChangedForToggleGroup(optionContainer, sizeTextView);
                break;
            }
        }

    }

    /**
     * Writes saved CustomOptionParam values back into the option views, then tries to reselect the
     * matching player. A param is matched to a view by its position, which equals the view's list
     * index. While walking the views it remembers the saved player name and number, and only when
     * both are present does it look for a player with the same name, ignoring case, and the same
     * number.
     */
    private void restoreCustomOptionValues() {
        String savedPlayerName = null;
        Integer savedPlayerNumber = null;

        for (int customOptionIndex=0; customOptionIndex< customOptionViewList.size(); customOptionIndex++) {
            View customOptionView = customOptionViewList.get(customOptionIndex);
            // Retrieve saved value
            CustomOptionParam customOptionParam = null;
            for (CustomOptionParam param : customOptionParams) {
                if (param.getPosition() == customOptionIndex) {
                    customOptionParam = param;
                    break;
                }
            }

            CustomOption customOption = getCustomOptionFromView(customOptionView);
            if (customOptionParam == null || customOptionParam.getValue() == null || customOption == null) {
                continue;
            }

            // The second element of the saved value pair holds the text or value that was entered.
            String savedCustomValue = customOptionParam.getValue().second;

            if (customOption.isPlayerName()) {
                savedPlayerName = savedCustomValue;
            } else if (customOption.isPlayerNumber()) {
                // Reset first so that a value that is not a number leaves savedPlayerNumber null
                // and the player lookup below is skipped. Example: "7" gives 7, while "7a" gives
                // null.
                savedPlayerNumber = null;
                try {
                    savedPlayerNumber = Integer.valueOf(savedCustomValue);
                } catch (NumberFormatException ex) {
                    // do nothing
                }
            }

            // Set edittext for saved value
            ClearableTextInputEditText editText = findEditText(customOptionView);
            if (editText != null) {
                editText.setText(savedCustomValue);
            }

            // Set spinner for saved value
            AppCompatSpinner spinner = findSpinner(customOptionView);
            if (spinner != null && spinner.getAdapter() != null) {
                // A saved value the adapter no longer offers, reported as -1, falls back to the
                // first item.
                int savedPosition = ((CustomValueAdapter) spinner.getAdapter()).findItemPositionByValue(savedCustomValue);
                savedPosition = (savedPosition == -1) ? 0 : savedPosition;
                spinner.setSelection(savedPosition);
            }
        }

        // Select saved player spinner item
        if (spinnerContainer != null && findSpinner(spinnerContainer) != null) {
            // Both parts must be present; a name alone or a number alone leaves the player spinner
            // at its current item.
            if (!StringUtils.isEmpty(savedPlayerName)&& savedPlayerNumber != null) {
                AppCompatSpinner playerSpinner = findSpinner(spinnerContainer);
                for (int i = 0; i < customOptionPlayers.size(); i++) {
                    CustomOptionPlayer player = customOptionPlayers.get(i);
                    if (playerSpinner != null && savedPlayerName.equalsIgnoreCase(player.getPlayerName()) && savedPlayerNumber.equals(player.getPlayerNumber())) {
                        // Add one so player spinner selects the correct item
                        int selectionIndex = i+1;
                        playerSpinner.setSelection(selectionIndex, true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Runs before the values are read below, so the player spinner is saved at its first item
        // rather than at the chosen player.
        if (spinnerContainer != null && findSpinner(spinnerContainer) != null) {
            // Set player spinner to 0 so edittexts are cleared
            findSpinner(spinnerContainer).setSelection(0, false);
        }

        // Collected with isFinishedTyping true so the raw text is saved even if it does not match
        // the regex yet, letting half-typed input survive recreation.
        customOptionParams = getCustomOptionParams(true);

        outState.putParcelableArrayList(CUSTOM_OPTION_PARAMS, new ArrayList<Parcelable>(customOptionParams));
        // onViewStateRestored reads the chosen size back from here to reselect its button.
        outState.putParcelable(SELECTED_SIZE, selectedItem);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds a centered "or" label with a top margin below the player picker, separating it from the
     * manual option fields.
     */
    private void addDividerTextView() {
        TextView divider = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.dalbenex_double_standard_margin);
        divider.setLayoutParams(params);
        divider.setGravity(Gravity.CENTER_HORIZONTAL);
        divider.setText(getString(R.string.dalbenex_or));
        customOptionContainer.addView(divider);
    }

    /**
     * Builds a spinner for an option with a fixed value list, or returns null if the layout lacks
     * the spinner or error text or the option is null. Each selection shows an inline error when
     * the chosen value is not blank and fails the option's regex, then revalidates the whole form.
     */
    private View getSpinnerCustomOption(LayoutInflater inflater, final CustomOption option) {
        View spinnerContainer = inflater.inflate(R.layout.dalbenex_layout_customize_spinner, customOptionContainer, false);
        final AppCompatSpinner spinner = findSpinner(spinnerContainer);
        final TextView errorText = findErrorText(spinnerContainer);
        if (spinner == null || errorText == null || option == null) {
            return null;
        }

        spinner.setAdapter(new CustomValueAdapter(option.getCustomValues(), option.getName()));
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // A position outside the adapter is only logged.
                if (position >= 0 && position < spinner.getAdapter().getCount()) {
                    CustomValue item = (CustomValue) spinner.getAdapter().getItem(position);
                    // A blank value clears the error but still fails validate unless the regex
                    // accepts an empty string, so it keeps submit disabled without showing a
                    // message.
                    if (item != null && (StringUtils.isBlank(item.getValue()) ||
                            validateCustomOptionValue(item.getValue(), option.getValidationExpression()))) {
                        errorText.setVisibility(View.GONE);
                    } else {
                        errorText.setText(getString(R.string.dalbenex_invalid_custom_option));
                        errorText.setVisibility(View.VISIBLE);
                    }

                    validate();
                } else {
                    FanLog.v(TAG, "Selected Item has been removed from adapter");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing
            }
        });

        return spinnerContainer;
    }

    /**
     * Builds a free-text field for an option without fixed values, or returns null if the layout
     * lacks the wrapper or the field or the option is null.
     */
    private View getEditTextCustomOption(LayoutInflater inflater, final CustomOption option) {
        View editTextContainer = inflater.inflate(R.layout.dalbenex_layout_customize_edittext, customOptionContainer, false);
        final TextInputLayout wrapper = findTextInputLayout(editTextContainer);
        ClearableTextInputEditText editText = findEditText(editTextContainer);
        if (wrapper == null || editText == null || option == null) {
            return null;
        }

        // Player numbers get a numeric keyboard. Other fields get a text keyboard that suggests
        // capitals, while the actual uppercasing happens in getCustomOptionParams.
        if (option.isPlayerNumber()) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        wrapper.setHint(option.getName());
        // The length filter caps typed input at the option's maximum length.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(option.getMaxLength()) });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newValue = s.toString();

                // Same rule as the spinner: blank text shows no error, and any other text must
                // match the option's regex in full.
                if (StringUtils.isBlank(newValue) || validateCustomOptionValue(newValue, option.getValidationExpression())) {
                    wrapper.setErrorEnabled(false);
                } else {
                    wrapper.setErrorEnabled(true);
                    wrapper.setError(getString(R.string.dalbenex_invalid_custom_option));
                }

                validate();
            }
        });

        return editTextContainer;
    }

    private void setupCustomOptions(LayoutInflater inflater, ViewGroup customOptionContainer, List<CustomOption> customOptions) {
        // Options with a non-empty value list get a spinner, and the others a text field. Each
        // view is tagged with its option index i, which getCustomOptionFromView and
        // getCustomOptionValue use to map a view back to its option.
        for (int i=0; i<customOptions.size(); i++) {
            CustomOption customOption = customOptions.get(i);
            View customOptionView;
            boolean hasCustomValues = (customOption.getCustomValues() != null && customOption.getCustomValues().size() > 0);
            if (hasCustomValues) {
                customOptionView= getSpinnerCustomOption(inflater, customOption);
            } else {
                customOptionView = getEditTextCustomOption(inflater, customOption);
            }

            if (customOptionView != null) {
                customOptionView.setTag(i);
                customOptionContainer.addView(customOptionView);
                customOptionViewList.add(customOptionView);
            } else {
                // Stops at the first option whose view cannot be built. Later options get no view,
                // so getCustomOptionValue returns an empty string for them.
                return;
            }

        }
    }

    /**
     * Builds the player spinner and adds it to the container itself; if the layout has no spinner,
     * the container is returned without being added. Choosing a player writes its number and name
     * into each text field whose option is a player number or a player name, and a null number
     * becomes an empty field.
     */
    private View setupPlayers(LayoutInflater inflater, ViewGroup customOptionContainer, List<CustomOptionPlayer> players) {
        View spinnerContainer = inflater.inflate(R.layout.dalbenex_layout_customize_spinner, customOptionContainer, false);

        final AppCompatSpinner spinner = findSpinner(spinnerContainer);
        if (spinner == null) {
            return spinnerContainer;
        }

        spinner.setAdapter(new CustomPlayerAdapter(players, getString(R.string.dalbenex_select_a_player)));
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (position >= 0 && position < spinner.getAdapter().getCount()) {
                    CustomOptionPlayer player = (CustomOptionPlayer) spinner.getAdapter().getItem(position);

                    for (View customOptionView : customOptionViewList) {
                        ClearableTextInputEditText editText = findEditText(customOptionView);
                        CustomOption customOption = getCustomOptionFromView(customOptionView);
                        if (editText != null && customOption != null) {
                            if (customOption.isPlayerNumber()) {
                                // Setting the text fires that field's text watcher, which checks
                                // the regex and revalidates the form.
                                editText.setText(player.getPlayerNumber() == null ? "" :
                                        String.valueOf(player.getPlayerNumber()));
                            } else if (customOption.isPlayerName()) {
                                editText.setText(player.getPlayerName());
                            }
                        }
                    }
                } else {
                    FanLog.v(TAG, "Selected Item has been removed from adapter");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing
            }
        });
        customOptionContainer.addView(spinnerContainer);

        return spinnerContainer;
    }

    @Nullable
    private CustomOption getCustomOptionFromView(View view) {
        // Returns null for views without an option tag, such as the player spinner or the divider,
        // and for a tag outside customOptions.
        int position = getCustomOptionPosFromView(view);
        if (position >= 0 && position < customOptions.size()) {
            return customOptions.get(position);
        }
        return null;
    }

    private int getCustomOptionPosFromView(View view) {
        // instanceof already fails on null, so a missing or non-Integer tag gives -1.
        if (view.getTag() instanceof Integer && view.getTag() != null) {
            return (int) view.getTag();
        } else {
            return -1;
        }
    }

    /**
     * Must be set by the host before the dialog closes; otherwise the values are only logged as an
     * error and not delivered.
     */
    public void setSubmitDialogListener(CustomizeDialogListener listener) {
        this.customizeDialogListener = listener;
    }

    private void saveCustomization(boolean isSubmit) {
        // Values are read with isFinishedTyping false, so any value that does not match its regex
        // is reported as an empty string. The dialog is dismissed whether or not a listener is
        // set.
        customOptionParams = getCustomOptionParams(false);
        if (customizeDialogListener == null) {
            FanLog.e(TAG, "customizeDialogListener is null when trying to save custom options");
        } else {
            customizeDialogListener.onSaveCustomization(isSubmit, selectedItem,customOptionParams);
        }

        dismiss();
    }


    /**
     * Builds one param per option with its index, its custom option id as a string, and its value.
     * getCustomOptionValue never returns null, so every option gets an entry. With
     * isFinishedTyping true the raw text is kept; with false, values failing the regex become
     * empty. Values are uppercased unless the option is a player number. Example: "smith" for a
     * name option becomes "SMITH", while "07" for a number option stays "07".
     */
    private List<CustomOptionParam> getCustomOptionParams(boolean isFinishedTyping) {
        List<CustomOptionParam> customs = new ArrayList<>();
        for (int i=0; i< customOptions.size(); i++) {
            String value = getCustomOptionValue(i, isFinishedTyping);
            if (value != null || isFinishedTyping) {
                CustomOption customOption = customOptions.get(i);
                if (!customOption.isPlayerNumber() && value != null) {
                    value = value.toUpperCase();
                }
                customs.add(new CustomOptionParam(i, String .valueOf(customOption.getCustomOptionId()),value));
            }
        }

        return customs;
    }

    /**
     * Enables submit only if a size is chosen when sizes exist, and each option's current raw
     * value, read with isFinishedTyping true, fully matches its regex. A null option or a null
     * regex always keeps submit disabled. An option with no view reads as an empty string, so it
     * passes only if its regex accepts one.
     */
    private void validate() {
        // Check selected item
        if (hasSizeItems && selectedItem == null) {
            submitButton.setEnabled(false);
            return;
        }

        // Check custom options validation
        for (int i=0; i< customOptions.size(); i++) {
            CustomOption customOption = customOptions.get(i);
            if (customOption == null) {
                submitButton.setEnabled(false);
                return;
            }

            String value = getCustomOptionValue(i, true);
            if (!validateCustomOptionValue(value, customOption.getValidationExpression())) {
                submitButton.setEnabled(false);
                return;
            }
        }

        submitButton.setEnabled(true);
    }

    /**
     * String.matches needs the whole value to match, and a null value or regex counts as a
     * failure. Example: with regex [A-Z]+, "ABC" passes but "ABC1" fails.
     */
    private boolean validateCustomOptionValue(String value, String regex) {
        return ( (value != null) && (regex != null) && value.matches(regex) );
    }


    /**
     * Each finder looks up a fixed id inside the given container and returns null if the view is
     * missing or of another type, so callers test for null instead of casting.
     */
    @Nullable
    private AppCompatSpinner findSpinner(View containerView) {
        View spinner =  containerView.findViewById(R.id.customize_spinner);
        if (spinner != null && spinner instanceof AppCompatSpinner) {
            return (AppCompatSpinner) spinner;
        } else {
            return null;
        }
    }

    @Nullable
    private ClearableTextInputEditText findEditText(View containerView) {
        View editText =  containerView.findViewById(R.id.custom_field);
        if (editText != null && editText instanceof ClearableTextInputEditText) {
            return (ClearableTextInputEditText) editText;
        } else {
            return null;
        }
    }

    @Nullable
    private TextInputLayout findTextInputLayout(View containerView) {
        View textInputLayout =  containerView.findViewById(R.id.custom_field_wrapper);
        if (textInputLayout != null && textInputLayout instanceof TextInputLayout) {
            return (TextInputLayout) textInputLayout;
        } else {
            return null;
        }
    }

    @Nullable
    private TextView findErrorText(View containerView) {
        View errorText =  containerView.findViewById(R.id.error_text);
        if (errorText != null && errorText instanceof TextView) {
            return (TextView) errorText;
        } else {
            return null;
        }
    }

    /**
     * Finds the option view by its tag rather than its list index. A text field is read before a
     * spinner, whose value is that of the selected CustomValue. With isFinishedTyping true the raw
     * value is returned; with false, only a value matching the regex is, and anything else,
     * including a missing view, gives an empty string. Example: with regex [0-9]{1,2}, "123" comes
     * back as "123" when finished typing and as "" otherwise.
     */
    private String getCustomOptionValue(int position, boolean isFinishedTyping) {
        View customOptionView = null;
        for (View view : customOptionViewList) {
            if (getCustomOptionPosFromView(view) == position) {
                customOptionView = view;
                break;
            }
        }

        if (customOptionView == null) {
            return "";
        }

        ClearableTextInputEditText editText = findEditText(customOptionView);
        AppCompatSpinner spinner = findSpinner(customOptionView);
        CustomOption customOption = getCustomOptionFromView(customOptionView);

        String value = null;
        if (editText != null && editText.getText() != null && customOption != null) {
            value = editText.getText().toString();
        } else if (spinner != null && spinner.getSelectedItem() != null && customOption != null) {
            value = ((CustomValue) spinner.getSelectedItem()).getValue();
        }

        if (value != null && (isFinishedTyping || validateCustomOptionValue(value, customOption.getValidationExpression()))) {
            return value;
        }

        return "";
    }

    /**
     * Receives the dialog's result: userSubmitted is true from the submit button and false from
     * cancel or back. It also gets the chosen size, which may be null, and the collected option
     * values.
     */
    public interface CustomizeDialogListener{
        void onSaveCustomization(boolean userSubmitted, Item selectedItem, List<CustomOptionParam> customOptionParams);
    }
}
