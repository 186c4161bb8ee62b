/*
 * Saves the drawing of a FingerPaintView off the main thread and reports the result with a toast.
 * The caller must set paintView before execute(). doInBackground calls the view's save, and
 * onPostExecute turns the Boolean result into a success or failure message. A cancelled task shows
 * the failure message.
 */
package com.pelrotia.app.blackboard.widget;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.R;

class SaveDrawingTask extends AsyncTask<Void, Void, Boolean> {
    @Override protected void onCancelled() {
        Toast.makeText(paintView.context,
                paintView.context.getString(R.string.info_status_saving_drawing_fail),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Set by the caller before execute(). Every callback reads its context from this field.
     */
    FingerPaintView paintView;

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveDrawing();
    }

    @Override
    protected void onPostExecute(Boolean s) {
        showSaveResult(s);
    }

    /**
     * The parameter array is unused; doInBackground calls this without arguments.
     */
    protected Boolean saveDrawing(Void... params) {
        return paintView.saveDrawing();
    }

    /**
     * The success message is the default, and false replaces it with the failure message.
     */
    protected void showSaveResult(Boolean s) {
        String text = paintView.context.getString(R.string.info_status_saving_drawing_success);

        if (!s) {
            text = paintView.context.getString(R.string.info_status_saving_drawing_fail);
        }

        Toast.makeText(paintView.context, text, Toast.LENGTH_SHORT).show();
    }
}
