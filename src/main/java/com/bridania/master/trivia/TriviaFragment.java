/*
 * Runs a trivia quiz inside a ViewFlipper whose pages are advanced with showNext, from the intro
 * to the questions and on to the results and score form. Questions come from TriviaClient's cached
 * list and are fetched again when fewer than ten are held. A Play tap made during that fetch shows
 * a loading dialog and is replayed by onTriviaDataLoaded. loadNextQuestion fills the question page
 * and advances mQuestionIndex. onClickSubmit scores the checked radio button into mTotalCorrect
 * and sets up a result dialog whose button either loads the next question or moves to the results
 * page. onClickSubmitScore validates the form before posting the score.
 */
package com.bridania.master.trivia;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.trivia.network.TriviaClient;
import com.bridania.master.util.DialogUtils;
import com.bridania.master.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TriviaFragment extends BaseFragment {

    /**
     * Implemented by the host activity, which onAttach obtains through castActivity. The rules
     * button is passed to it.
     */
    public interface Callback {
        public void onClickRules(View view);
    }

    private Dialog mDialog;
    private LoadingDialog mLoadingDialog;
    private LinearLayout mTriviaSubmitLayout;
    private ViewFlipper mViewFlip;
    private TextView 	mQuestionText;
    private TextView 	mQuestionNumberText;
    private TextView 	mCorrectAnsers;
    private RadioGroup 	mRadioGroup;
    private RadioButton mAnswerA;
    private RadioButton mAnswerB;
    private RadioButton mAnswerC;
    private RadioButton mAnswerD;
    private RadioButton mAnswerE;
    private List<RadioButton> mRadioButtons;

    private TextView    mIntroTitle;
    private TextView    mIntroMessage;

    private TextView 	mSubmitDialogTitle;
    private TextView 	mSubmitDialogMessage;
    private TextView 	mSubmitDialogCorrect;
    private Button       mSubmitDialogNextBtn;

    private EditText 	mFirstNameField;
    private EditText 	mLastNameField;
    private EditText 	mEmailField;
    private EditText    mConfirmEmailField;

    /**
     * The question currently on screen, which onClickSubmit scores against.
     */
    private Question 	mQuestion;
    /**
     * Count of correct answers, reset by onClickPlay and used by the results page, sharing and
     * posting.
     */
    private int 		mTotalCorrect;
    /**
     * Index of the next question to show, not the current one. loadNextQuestion reads it and then
     * increments it, so it is 1 while question one is displayed.
     */
    private int 		mQuestionIndex;

    private List<Question> mQuestions;
    /**
     * True from the fetch started in onCreate until onTriviaDataLoaded runs. mPlayClicked records
     * a Play tap made during that window.
     */
    private boolean     mIsLoading = false;
    private boolean     mPlayClicked = false;

    private Callback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement Callback, since the rules button calls mCallback directly.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts from whatever TriviaClient already holds. A null list or one with fewer than ten
        // questions triggers a fetch.
        mQuestions = TriviaClient.getQuestions();

        if(mQuestions == null || mQuestions.size() < 10) {
            // Success and failure both hand their list to onTriviaDataLoaded, so a failed fetch
            // can still supply questions.
            TriviaClient.retrieveTrivia(getActivity(), new TriviaClient.RetrievalCallback() {
                @Override
                public void onSuccess(boolean hasBeenUpdated, List<Question> questions) {
                    onTriviaDataLoaded(questions);
                }

                @Override
                public void onFailure(List<Question> questions) {
                    onTriviaDataLoaded(questions);
                }
            });
            // onClickPlay reads this flag to decide whether to wait for the data.
            mIsLoading = true;
        }
    }

    /**
     * Runs when the fetch ends: it replaces the list, clears the loading state and closes the
     * loading dialog. With at least one question it fills the question page. If Play was tapped
     * while loading, it also flips to that page, as onClickPlay would but without its analytics
     * call.
     */
    private void onTriviaDataLoaded(List<Question> questions) {
        mQuestions = questions;
        mIsLoading = false;
        mLoadingDialog.dismiss();

        // Don't really have another option at this point. Just don't let the user take the quiz
        if(questions == null || questions.size() == 0) {

        } else {
            // mQuestionIndex is 0 here whether or not Play was tapped, so question one is loaded
            // and the index becomes 1.
            loadNextQuestion();
            if(mPlayClicked) {
                mViewFlip.showNext();
                mPlayClicked = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trivia_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flipper must be found first, because setUpStart, setUpQuestionView and setUpEnd all
        // look up their views inside it.
        mViewFlip = (ViewFlipper) view.findViewById(R.id.trivia_view_flip);
        setUpStart();
        setUpDialog();
        setUpLoadingDialog();
        setUpQuestionView();
        setUpEnd();

        // The buttons listed here are handled in onClick below.
        registerForClickListener(new int[]{
                R.id.trivia_play_btn,
                R.id.trivia_submit_btn,
                R.id.trivia_play_again_btn,
                R.id.trivia_share_btn,
                R.id.trivia_rules_btn,
                R.id.trivia_finished_submit_btn
        });
    }

    private void setUpStart() {
        mIntroTitle = (TextView) mViewFlip.findViewById(R.id.trivia_intro_title);
        mIntroMessage = (TextView) mViewFlip.findViewById(R.id.trivia_intro_message);

        // The festival name comes from the global preferences here, while onClickShare reads it
        // from the active app preferences.
        String festName = PreferencesFactory.getGlobalPreferences().getFestivalName();
        mIntroTitle.setText(getString(R.string.trivia_intro, festName));
        mIntroMessage.setText(getString(R.string.trivia_welcome, festName));
    }

    private void setUpLoadingDialog() {
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    private void setUpDialog() {
        // Dialog shown after submitting an answer
        mTriviaSubmitLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.trivia_submit_dialog, null);
        // mDialog is null on this first call. The submit dialog is built once, and onClickSubmit
        // refills its views before every show.
        mDialog = DialogUtils.createDialog(mTriviaSubmitLayout, mDialog, getActivity());

        mSubmitDialogTitle   = (TextView) mTriviaSubmitLayout.findViewById(R.id.trivia_submit_title);
        mSubmitDialogMessage = (TextView) mTriviaSubmitLayout.findViewById(R.id.trivia_submit_message);
        mSubmitDialogCorrect = (TextView) mTriviaSubmitLayout.findViewById(R.id.trivia_submit_correct_answer);
        mSubmitDialogNextBtn = (Button) mTriviaSubmitLayout.findViewById(R.id.trivia_submit_next_btn);

    }

    private void setUpQuestionView() {
        mQuestionText 		= (TextView) mViewFlip.findViewById(R.id.trivia_question);
        mQuestionNumberText = (TextView) mViewFlip.findViewById(R.id.trivia_question_number);

        // A saturation of 0 makes the filter draw each answer bubble in grayscale.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

        // Add all radio buttons to an array list for easy access

        mRadioButtons = new ArrayList<RadioButton>();
        mRadioGroup = (RadioGroup) mViewFlip.findViewById(R.id.trivia_answer_group);

        // Set Answer As
        mAnswerA = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_a);
        updateAnswerBubble(mAnswerA, getResources().getDrawable(R.drawable.trivia_answer_a), filter);
        mRadioButtons.add(mAnswerA);

        // Set Answer Bs
        mAnswerB = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_b);
        updateAnswerBubble(mAnswerB, getResources().getDrawable(R.drawable.trivia_answer_b), filter);
        mRadioButtons.add(mAnswerB);

        // Set Answer Cs
        mAnswerC = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_c);
        updateAnswerBubble(mAnswerC, getResources().getDrawable(R.drawable.trivia_answer_c), filter);
        mRadioButtons.add(mAnswerC);

        // Set Answer Ds
        mAnswerD = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_d);
        updateAnswerBubble(mAnswerD, getResources().getDrawable(R.drawable.trivia_answer_d), filter);
        mRadioButtons.add(mAnswerD);

        // Set Answer Es
        mAnswerE = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_e);
        updateAnswerBubble(mAnswerE, getResources().getDrawable(R.drawable.trivia_answer_e), filter);
        mRadioButtons.add(mAnswerE);
    }

    /**
     * Filters the drawable and uses it as the radio button's indicator in place of the default
     * one.
     */
    private void updateAnswerBubble(RadioButton button, Drawable drawable, ColorMatrixColorFilter filter) {
        drawable.setColorFilter(filter);
        button.setButtonDrawable(drawable);
    }

    /**
     * Looks up the results page's score text and the four form fields read by onClickSubmitScore.
     */
    private void setUpEnd() {
        mCorrectAnsers = (TextView) mViewFlip.findViewById(R.id.trivia_correct_answers);
        mFirstNameField = (EditText) mViewFlip.findViewById(R.id.trivia_submit_first_name);
        mLastNameField = (EditText) mViewFlip.findViewById(R.id.trivia_submit_last_name);
        mEmailField = (EditText) mViewFlip.findViewById(R.id.trivia_submit_email);
        mConfirmEmailField = (EditText) mViewFlip.findViewById(R.id.trivia_submit_confirm_email);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if(id == R.id.trivia_play_btn) {
            onClickPlay();
        } else if(id == R.id.trivia_submit_btn) {
            onClickSubmit();
        } else if(id == R.id.trivia_play_again_btn) {
            // Play again only flips the page and rereads the cached list. Score and index are
            // reset later, when Play is tapped.
            mViewFlip.showNext();
            mQuestions = TriviaClient.getQuestions();
        } else if(id == R.id.trivia_share_btn) {
            onClickShare();
        } else if(id == R.id.trivia_rules_btn) {
            mCallback.onClickRules(view);
        } else if(id == R.id.trivia_finished_submit_btn) {
            onClickSubmitScore();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Checks the form in three steps and stops with a toast at the first failure: every field
     * filled, email matching the pattern, then both email fields equal. Only after all three pass
     * is the score posted.
     */
    private void onClickSubmitScore() {
        List<String> textFields = new ArrayList<String>();
        String firstName =  mFirstNameField.getText().toString();
        textFields.add(firstName);
        String lastName =  mLastNameField.getText().toString();
        textFields.add(lastName);
        String email = mEmailField.getText().toString();
        textFields.add(email);
        String confirmEmail = mConfirmEmailField.getText().toString();
        textFields.add(confirmEmail);

        // First check that all text fields are filled
        for(String string : textFields) {
            if(TextUtils.isEmpty(string)) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.trivia_fix_form, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Validate that the email is in the correct format
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        if (!matcher.matches()) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.trivia_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }

        // The comparison is exact, so a difference in letter case alone fails.
        if(!email.equals(confirmEmail)) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.trivia_fix_email, Toast.LENGTH_SHORT).show();
            return;
        }

        // Success finishes the activity, so the quiz closes only after a successful post. On
        // failure the form stays for another try.
        TriviaClient.PostCallback mPostCallback = new TriviaClient.PostCallback() {
            @Override
            public void onSuccess() {
                getActivity().finish();
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(), "Error posting trivia results", Toast.LENGTH_SHORT).show();
            }
        };

        // The score posted is mTotalCorrect as counted by onClickSubmit.
        TriviaClient.postTriviaResults(getActivity().getApplicationContext(), firstName, lastName, email, mTotalCorrect, mPostCallback);

    }

    /**
     * Score and index are reset before the loading check, so a tap made while loading still leads
     * onTriviaDataLoaded to start from question one.
     */
    private void onClickPlay() {
        mTotalCorrect = 0;
        mQuestionIndex = 0;

        if(mIsLoading) {
            // Still loading data
            mLoadingDialog.show();
            mPlayClicked = true;
            return;
        }

        // With no questions the tap is ignored and the intro stays on screen.
        if(mQuestions == null || mQuestions.size() == 0) {
            return;
        } else {
            loadNextQuestion();
            mViewFlip.showNext();
            trackShowQuestion();
        }
    }

    private void onClickShare() {
        AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_trivia), getString(R.string.analytics_action_trivia_share_score));

        String mCompletedMsg;
        // Exactly one correct answer uses the variant that takes only the total. Any other count,
        // such as 3 of 10, uses the message with both numbers.
        if(mTotalCorrect != 1) {
            mCompletedMsg = getString(R.string.trivia_share_message, mTotalCorrect, mQuestions.size(), PreferencesFactory.getActiveAppPreferences().getFestivalName());
        } else {
            mCompletedMsg = getString(R.string.trivia_share_message_1, mQuestions.size(), PreferencesFactory.getActiveAppPreferences().getFestivalName());
        }

        TriviaShareFragment.newInstance(mCompletedMsg).show(getFragmentManager(), TriviaFragment.class.getSimpleName());
    }

    /**
     * Needs a loaded question. With no button checked, the dialog only prompts for a choice and
     * its button just dismisses, leaving index and score unchanged.
     */
    private void onClickSubmit() {
        // solution is a zero-based answer index from 0 for A to 4 for E. A solution of 2, for
        // example, is right only when mAnswerC is checked.
        long solution = mQuestion.solution;

        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        if(checkedId == View.NO_ID) {
            mSubmitDialogTitle.setText(R.string.trivia_please_select_answer);
            mSubmitDialogMessage.setVisibility(View.GONE);
            mSubmitDialogCorrect.setVisibility(View.GONE);
            mSubmitDialogNextBtn.setText(R.string.general_ok);
            mSubmitDialogNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }

            });

        } else {
            // Check the answer
            if((solution == 0 && checkedId == mAnswerA.getId()) ||
                    (solution == 1 && checkedId == mAnswerB.getId()) ||
                    (solution == 2 && checkedId == mAnswerC.getId()) ||
                    (solution == 3 && checkedId == mAnswerD.getId()) ||
                    (solution == 4 && checkedId == mAnswerE.getId())) {

                // Correct!
                mSubmitDialogTitle.setText(R.string.trivia_submit_correct_title);
                // A correct answer hides the message and correct-answer lines, which a previous
                // wrong answer may have left visible.
                mSubmitDialogMessage.setVisibility(View.GONE);
                mSubmitDialogCorrect.setVisibility(View.GONE);
                mTotalCorrect++;

            } else {
                mSubmitDialogTitle.setText(R.string.trivia_submit_wrong_title);
                mSubmitDialogMessage.setText(R.string.trivia_submit_wrong_message);
                // Shows the text of the right answer, taken from the answers list at the solution
                // index.
                mSubmitDialogCorrect.setText(mQuestion.answers.get((int) solution).answer);

                mSubmitDialogCorrect.setVisibility(View.VISIBLE);
                mSubmitDialogMessage.setVisibility(View.VISIBLE);

            }

            // mQuestionIndex already points past the question just answered. With 10 questions,
            // the tenth answer leaves it at 10, so the button switches to finishing.
            if(mQuestionIndex < mQuestions.size()) {
                mSubmitDialogNextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Loads the next question before dismissing, so the page is refilled by
                        // the time the dialog closes.
                        loadNextQuestion();
                        mDialog.dismiss();
                    }
                });
                mSubmitDialogNextBtn.setText(R.string.trivia_next_question);

            } else {
                mSubmitDialogNextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishing flips to the results page, records completion analytics and
                        // writes the score text.
                        mViewFlip.showNext();
                        trackShowComplete();
                        showFinished();
                        mDialog.dismiss();
                    }
                });
                mSubmitDialogNextBtn.setText(R.string.trivia_finish);
            }

        }

        // The button's listener and label are replaced on every submit, so the button always acts
        // for the latest answer.
        mDialog.show();
    }

    /**
     * Exactly one correct answer uses the singular string with only the total, as in 1 of 10. Any
     * other count uses the form with both numbers.
     */
    private void showFinished() {
        if(mTotalCorrect == 1) {
            mCorrectAnsers.setText(getString(R.string.trivia_finished_score_1, mQuestions.size()));
        } else {
            mCorrectAnsers.setText(getString(R.string.trivia_finished_score, mTotalCorrect, mQuestions.size()));
        }

    }

    /**
     * Fills the page from mQuestions at mQuestionIndex and then advances the index. A null or
     * empty list leaves the page untouched.
     */
    private void loadNextQuestion() {
        if(mQuestions == null || mQuestions.size() == 0) {
            return;
        }

        mQuestion = mQuestions.get(mQuestionIndex);
        String question = mQuestion.question;
        mQuestionText.setText(question);
        // The header is 1-based, so index 0 shows QUESTION 1 OF N.
        mQuestionNumberText.setText("QUESTION " + (mQuestionIndex + 1) + " OF " + mQuestions.size());

        // Clearing the check makes the next submit start with no answer selected.
        mRadioGroup.clearCheck();

        // Set answers
        mAnswerA.setText(mQuestion.answers.get(0).answer);
        // A and B are always filled, so each question needs at least two answers.
        mAnswerB.setText(mQuestion.answers.get(1).answer);

        // C to E are hidden first, and the switch has no breaks, so it falls through. Five answers
        // show E, D and C, four show D and C, three show only C, and two leave all three hidden.
        mAnswerC.setVisibility(View.GONE);
        mAnswerD.setVisibility(View.GONE);
        mAnswerE.setVisibility(View.GONE);
        switch (mQuestion.answers.size()) {
            case 5:
                mAnswerE.setVisibility(View.VISIBLE);
                mAnswerE.setText(mQuestion.answers.get(4).answer);
            case 4:
                mAnswerD.setVisibility(View.VISIBLE);
                mAnswerD.setText(mQuestion.answers.get(3).answer);
            case 3:
                mAnswerC.setVisibility(View.VISIBLE);
                mAnswerC.setText(mQuestion.answers.get(2).answer);
        }

        mQuestionIndex++;
    }

    private void trackShowQuestion() {
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_trivia_questions));
    }

    /**
     * Reports the completion screen and an event whose value is the final correct count.
     */
    private void trackShowComplete() {
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_trivia_completed));
        AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_trivia), getString(R.string.analytics_action_trivia_complete), null, mTotalCorrect);
    }

}
