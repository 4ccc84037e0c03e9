/*
 * Hosts the trivia quiz. It sets the title, calls setDrawerAllEnabled(false), places a
 * TriviaFragment in the content frame and builds a quit dialog up front. The Up button and Back
 * both go through showQuitDialog, which asks for confirmation only while the fragment's flipper
 * shows the question page and otherwise finishes at once. The activity is also the fragment's
 * Callback and sends the rules button to onClickWeb.
 */
package com.bridania.master.trivia;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.DialogUtils;

public class TriviaActivity extends BaseActivity implements TriviaFragment.Callback {

    protected Button        mDialogNo;
    protected Button        mDialogYes;
    protected Dialog        mDialog;
    protected LinearLayout  mQuitDialogLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.quiz_title);
        // The quit dialog is built once here. Its Yes button finishes the activity and No only
        // dismisses the dialog.
        setUpDialogLayout();
        setDrawerAllEnabled(false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, Fragment.instantiate(this, TriviaFragment.class.getName()));
        ft.commit();
    }

    protected void setUpDialogLayout() {

        mQuitDialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.trivia_quit_dialog, null);
        mDialogNo = (Button) mQuitDialogLayout.findViewById(R.id.trivia_quit_no_btn);
        mDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialogYes = (Button) mQuitDialogLayout.findViewById(R.id.trivia_quit_yes_btn);
        final Activity activity = this;
        mDialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // mDialog is still null on this first call. The returned dialog is kept for showQuitDialog
        // and onStop.
        mDialog = DialogUtils.createDialog(mQuitDialogLayout, mDialog, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                showQuitDialog();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    protected void showQuitDialog() {
        // The flipper belongs to the fragment's layout. Until that view exists findViewById
        // returns null, and the method then does nothing at all.
        ViewFlipper v = (ViewFlipper) findViewById(R.id.trivia_view_flip);
        if(v != null) {
            int childId = v.getCurrentView().getId();

            // Only the question page asks for confirmation; on any other page the activity simply
            // finishes.
            if(childId == R.id.trivia_question_id) {
                mDialog.show();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes a quit dialog that is still showing when the activity stops. The null check
        // covers a stop before the dialog was built.
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClickRules(View view) {
        onClickWeb(view);
    }

}
