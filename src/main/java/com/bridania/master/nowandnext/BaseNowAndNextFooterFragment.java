package com.bridania.master.nowandnext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Takes its pager adapter from the subclass once the view exists, so mAdapter is null before
 * onViewCreated and subclasses must call super first.
 */
public abstract class BaseNowAndNextFooterFragment extends Fragment {

    protected BaseNowAndNextFooterAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = getAdapter();
    }

    protected abstract BaseNowAndNextFooterAdapter getAdapter();
}
