/*
 * Adapts AsyncTask to a listener, so callers supply the four stages as an AsyncTaskListener
 * instead of subclassing. Each override forwards to the matching listener method, calling super
 * first where there is one. doInBackground runs the listener's work on the background thread, and
 * its return value becomes the Result handed to onPostExecute.
 */
package com.mirotor.helper;

import android.os.AsyncTask;

public abstract class AsyncTaskCallback<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

  private AsyncTaskListener<Params, Progress, Result> mListener;

  protected AsyncTaskCallback() {
  }

  protected AsyncTaskCallback(AsyncTaskListener<Params, Progress, Result> listener) {
    mListener = listener;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    mListener.onPreExecute();
  }

  @Override
  protected Result doInBackground(Params[] params) {
    return mListener.onDoInBackground(params);
  }

  @Override
  protected void onProgressUpdate(Progress[] values) {
    super.onProgressUpdate(values);
    mListener.onProgressUpdate(values);
  }

  @Override
  protected void onPostExecute(Result result) {
    super.onPostExecute(result);
    mListener.onPostExecute(result);
  }

  public interface AsyncTaskListener<Params, Progress, Result> {
    void onPreExecute();
    Result onDoInBackground(Params[] params);
    void onProgressUpdate(Progress[] values);
    void onPostExecute(Result result);
  }

}
