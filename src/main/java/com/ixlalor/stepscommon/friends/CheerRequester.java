/*
 * Sends a cheer request and reports the outcome. The constructor prepares a progress dialog,
 * onPreExecute shows it, and onPostExecute dismisses it. It then either confirms the send with a
 * centered toast and closes the activity, or logs the failure and shows an error dialog.
 */
package com.ixlalor.stepscommon.friends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiRequestTask;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.DialogUtils;
import com.ixlalor.stepscommon.utils.JsonRecord;

public final class CheerRequester extends ApiRequestTask {
    Activity activity;
    JsonRecord friend;
    ProgressDialog progressDialog;

    public CheerRequester(Activity activity, JsonRecord friend) {
        super(activity);
        this.friend = friend;
        this.activity = activity;

        // Built once per task; the same instance is shown in onPreExecute and dismissed in
        // onPostExecute on every outcome.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getText(R.string.sendingCheer));
    }

    @Override
    protected final void onPostExecute(Object result) {
        ApiResponse res = (ApiResponse) result;

        AppLog.traceToFile("CheerRequester", "onPostExecute: " + res.message + ", " + res.body.toString());
        progressDialog.dismiss();

        // Only an exact 200 counts as success; any other status, including other 2xx codes, takes
        // the error branch.
        if (res.statusCode == 200) {
            // The toast text is the localized prefix, a space and the friend's nick; a record
            // without a nick leaves only the prefix and space.
            CharSequence text = activity.getText(R.string.cheerSentTo) + " "
                    + friend.getString("nick", "");
            Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            activity.finish();
        } else {
            AppLog.logError("CheerRequester", "CheerRequester.onPostExecute: " + res.statusCode + ", " + res.message + ", " + res.body.toString());
            DialogUtils.showMessageDialog(activity, activity.getString(R.string.cheerSendingFailed));
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog.show();
    }
}
