/*
 * Collects a card number and an expiry, formats both as they are typed, and saves them through
 * User.updateCreditCardData. One TextWatcher on both fields records the card-number length before
 * each edit. After the edit it sets the save button's enabled state, inserts grouping spaces into
 * the card number and shows the logo of the brand CardNumberParser predicts. The expiry field adds
 * a slash through an InputFilter and is capped at 5 characters. The Callback is the host activity
 * once onboarding is complete, or the parent fragment otherwise.
 */
package com.bridania.master.appetize.signup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.appetize.utils.CardNumberParser;
import com.bridania.master.appetize.utils.User;
import com.bridania.master.preferences.PreferencesFactory;

public class AppetizeCardDetailFragment extends BaseAppetizeFragment {

    private Callback mCallback;
    private EditText mCardNumber, mCardExpiration;
    private Button saveBtn;
    /**
     * Card-number length just before the current edit; separateCreditCardNumber compares it with
     * the length after the edit to tell typing from deleting.
     */
    private int mPreviousCCLength = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
            try {
                mCallback = castActivity(Callback.class);
            } catch (ClassCastException e) {
                // Any ClassCastException from castActivity is replaced by one whose message names
                // the activity lacking Callback.
                throw new ClassCastException(activity.toString()
                        + " must implement Callback");
            }
        }
    }

    /**
     * A fragment that does not implement Callback raises a ClassCastException naming it; a null
     * fragment leaves mCallback null.
     */
    public void onAttachFragment(Fragment fragment) {
        try {
            mCallback = (Callback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement Callback");
        }
    }

    public static AppetizeCardDetailFragment newInstance() {
        return new AppetizeCardDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appetize_card_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
            onAttachFragment(getParentFragment());
        }
        saveBtn = (Button) view.findViewById(R.id.appetize_card_detail_save_btn);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int clickedId = v.getId();

                if (clickedId == R.id.appetize_card_detail_save_btn) {
                    onClickSave();
                }
            }
        };

        saveBtn.setOnClickListener(listener);

        mCardNumber = (EditText) view.findViewById(R.id.appetize_card_detail_number);
        // Both fields share inputChangeListener, so an expiry edit also re-runs the card
        // formatting and brand detection.
        mCardNumber.addTextChangedListener(inputChangeListener);

        mCardExpiration = (EditText) view.findViewById(R.id.appetize_card_detail_expiration);
        mCardExpiration.addTextChangedListener(inputChangeListener);
        // Filters run in order: expiryDateFilter may add "/", then LengthFilter(5) trims the
        // result to fit the MM/YY shape.
        mCardExpiration.setFilters(new InputFilter[] { expiryDateFilter, new InputFilter.LengthFilter(5) });
        // Enter, numpad Enter or D-pad center on the expiry field submits on key-down only;
        // returning false leaves the event unconsumed.
        mCardExpiration.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                            onClickSave();
                            break;
                        default:
                            break;
                    }
                }

                return false;
            }
        });

    }

    private void onClickSave() {
        // Grouping spaces are stripped before sending, so "1234 5678 9012 3456" is sent as
        // "1234567890123456".
        String cardNum = mCardNumber.getText().toString().replaceAll(" ", "");
        String cardExp = mCardExpiration.getText().toString();

        // If the input is invalid nothing happens and no message is shown; the disabled save
        // button normally prevents reaching this.
        if (inputIsValid()){
            User.updateCreditCardData(getActivity(), cardNum, cardExp, new User.CreditCardResponseHandler() {
                @Override
                public void onSuccess(String cardNum, String expiry) {
                    mCallback.onSuccessfulCardInfo();
                }

                @Override
                public void onFailure(Throwable throwable, String message) {
                    // A fixed message is shown and the server's message is discarded.
                    Toast.makeText(getActivity(), "Saving card failed...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private TextWatcher inputChangeListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // This reads the card field even when the expiry field is the one changing. For expiry
            // edits the card length is the same before and after, so diff is 0 and no space is
            // inserted.
            mPreviousCCLength = mCardNumber.getText().toString().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshUiAfterTextChange();
        }
    };

    /**
     * Runs after every edit of either field, so the save button always reflects the current
     * validity.
     */
    public void refreshUiAfterTextChange() {
        saveBtn.setEnabled(inputIsValid());
        separateCreditCardNumber();
        setupCardsViews();
    }

    //region Credit card methods

    private void separateCreditCardNumber() {
        // Example: with "123" in the field, typing "4" gives previous 3 and current 4. diff is 1
        // and the length is 4, so a space is appended, giving "1234 ". Deleting gives a negative
        // diff, so a space the user removes is not re-added.
        int currentCCLength = mCardNumber.getText().length();
        int diff = currentCCLength - mPreviousCCLength;

        if (diff > 0) {
            String creditCard = mCardNumber .getText().toString();
            // Lengths 4, 9 and 14 are the ends of the first three groups of four, so sixteen
            // digits become 19 characters as "1234 5678 9012 3456".
            if (creditCard.length() == 4 || creditCard.length() == 9 ||creditCard.length() == 14) {
                // Appending fires the watcher again. In that nested pass the length goes from 4 to
                // 5, which is not a break point, so no second space is added.
                mCardNumber.append(" ");
            }
        }
    }

    private void setupCardsViews() {
        // The four brand logos are looked up again on every text change.
        View[] allCardViews = new View[]{getView().findViewById(R.id.appetize_visa_img), getView().findViewById(R.id.appetize_mastercard_img), getView().findViewById(R.id.appetize_discover_img), getView().findViewById(R.id.appetize_amex_img)};

        String text = mCardNumber.getText().toString();
        // Predictions are compared case-insensitively; only the matching logo stays visible, and
        // an unrecognised prediction shows all four.
        if (CardNumberParser.cardNamePrediction(text).equalsIgnoreCase("VISA")) {
            hideViews(allCardViews);
            getView().findViewById(R.id.appetize_visa_img).setVisibility(View.VISIBLE);
        } else if (CardNumberParser.cardNamePrediction(text).equalsIgnoreCase("MC")) {
            hideViews(allCardViews);
            getView().findViewById(R.id.appetize_mastercard_img).setVisibility(View.VISIBLE);
        } else if (CardNumberParser.cardNamePrediction(text).equalsIgnoreCase("AMEX")) {
            hideViews(allCardViews);
            getView().findViewById(R.id.appetize_amex_img).setVisibility(View.VISIBLE);
        } else if (CardNumberParser.cardNamePrediction(text).equalsIgnoreCase("DISC")) {
            hideViews(allCardViews);
            getView().findViewById(R.id.appetize_discover_img).setVisibility(View.VISIBLE);
        } else {
            showViews(allCardViews);
        }
    }

    /**
     * Appends "/" after the inserted text when exactly one character is already present. Example:
     * with "0" in the field, typing "1" inserts "1/", giving "01/". Typing "2" then finds three
     * characters, so nothing is added and the field reads "01/2".
     */
    private InputFilter expiryDateFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source instanceof SpannableStringBuilder) {
                // A SpannableStringBuilder source is extended in place; any other source is copied
                // into a String that gets the slash instead.
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
                // end > start means text is being inserted; a deletion has an empty source, so
                // backspacing over the slash does not bring it back.
                if(dest.length() == 1 && end > start) {
                    sourceAsSpannableBuilder.append('/');
                }
            } else {
                StringBuilder filteredStringBuilder = new StringBuilder();
                for(int i =0;i<end;i++)
                {
                    char currentChar = source.charAt(i);
                    filteredStringBuilder.append(currentChar);
                }
                if(dest.length() == 1 && end > start) {
                    filteredStringBuilder.append('/');
                }
                source = filteredStringBuilder.toString();
            }
            // The returned text replaces what was typed; the LengthFilter that follows still trims
            // it to 5 characters.
            return source;
        }

    };

    //endregion

    private void showViews(View[] views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(View[] views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Valid only when the card has exactly 16 digits once spaces are removed and the expiry is
     * exactly 5 characters, such as MM/YY. A 15-digit number fails whatever its brand.
     */
    private boolean inputIsValid(){
        String card = mCardNumber.getText().toString();
        String expiry = mCardExpiration.getText().toString();

        return (!TextUtils.isEmpty(card) && card.replaceAll(" ", "").length() == 16) &&
                (!TextUtils.isEmpty(expiry) && expiry.length() == 5);
    }

    /**
     * Implemented by the host activity or, during onboarding, by the parent fragment.
     */
    public interface Callback {

        void onSuccessfulCardInfo();
    }
}
