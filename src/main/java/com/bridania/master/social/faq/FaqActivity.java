/*
 * Hosts the list of FAQ categories and opens a separate screen for the questions of whichever
 * category is picked. On creation it sets the title and puts a FaqCategoriesFragment into the
 * content frame. The fragment reports a chosen category back through its Callback, and
 * showFaqQuestions turns that into an Intent for FaqDetailsActivity.
 */
package com.bridania.master.social.faq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class FaqActivity extends BaseActivity implements FaqCategoriesFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.AP_SOCIAL_TITLE_FAQ));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment fragment = Fragment.instantiate(this, FaqCategoriesFragment.class.getName());
        ft.replace(R.id.content_frame, fragment);

        ft.commit();
    }

    @Override
    public void showFaqQuestions(String title, long id) {
        // Screen 1 shows the question list of the category
        showFaqScreen(title, id, 1);
    }

    private void showFaqScreen(String title, long id, int screen) {
        // The extra keys id, title and screen must match the keys FaqDetailsActivity reads, and it
        // requires all three.
        Intent intent = new Intent(this, FaqDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("screen", screen);
        startActivity(intent);
    }
}
