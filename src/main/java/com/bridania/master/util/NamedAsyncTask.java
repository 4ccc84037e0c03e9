/*
 * Renames the background thread after the subclass, for example "FetchTask AsyncTask", then runs
 * doInBackground2; making the method final keeps subclasses from skipping the rename.
 */
package com.bridania.master.util;

import android.os.AsyncTask;

public abstract class NamedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected final Result doInBackground(Params... params) {
        Thread.currentThread().setName(getClass().getSimpleName() + " AsyncTask");
        return doInBackground2(params);
    }

    protected abstract Result doInBackground2(Params... params);

}
