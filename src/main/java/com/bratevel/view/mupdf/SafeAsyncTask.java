package com.bratevel.view.mupdf;

import android.os.AsyncTask;

/**
 * The AsyncTask base of the reader's loaders.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
