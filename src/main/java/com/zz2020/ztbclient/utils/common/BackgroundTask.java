/*
 * Wraps AsyncTask so that subclasses only supply two steps. doWork runs on a background thread
 * through doInBackground. onAfterWork runs afterwards through onPostExecute. The Context is held
 * from construction until onPostExecute clears it, just before onAfterWork.
 */
package com.zz2020.ztbclient.utils.common;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BackgroundTask extends AsyncTask<Void, Void, Void> {

    public abstract void doWork();

    public abstract void onAfterWork();

    private Context context;

    public BackgroundTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        //后台执行
        doWork();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        context = null;
        onAfterWork();
        super.onPostExecute(result);
    }
}
