/*
 * AsyncTask base that holds its activity's screen orientation fixed while the task runs.
 * onPreExecute locks the orientation before calling the subclass hook, and onPostExecute calls its
 * hook before setting portrait. Both framework callbacks are final, so subclasses customise
 * through onPreExecuteStart and onPostExecuteStart.
 */
package br.com.syvinix.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

public abstract class ThreadedAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    private Activity activity;

    public ThreadedAsyncTask(Activity activity) {
        this.activity = activity;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeStart(Params... params) {
        // Runs on the shared thread pool, so tasks started this way can run in parallel instead of
        // one after another on the default serial executor.
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected final void onPreExecute() {

        lockScreenOrientation();

        onPreExecuteStart();

        super.onPreExecute();

    }

    protected void onPreExecuteStart() {
        //Override to customize onPreExecuteStart
    }

    @Override
    protected final void onPostExecute(Result result) {

        onPostExecuteStart(result);

        unlockScreenOrientation();

        super.onPostExecute(result);

    }

    protected void onPostExecuteStart(Result result) {
        //Override to customize onPostExecuteStart
    }

    private void lockScreenOrientation() {

        // Pins the activity to the orientation that AppUtils.getScreenOrientation gives for it, so
        // the screen does not rotate while the task runs.
        activity.setRequestedOrientation(AppUtils.getScreenOrientation(activity));

    }

    private void unlockScreenOrientation() {

        // Ends the lock by requesting portrait, whatever orientation was locked before.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

}
