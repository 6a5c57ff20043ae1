/*
 * Deletes the friendship with the user shown in FriendDetailsActivity. The constructor builds the
 * request from the friend's id, and start executes it. onPostExecute then either shows an error
 * dialog or drops the friend from the model's cache, broadcasts a change and closes the activity.
 */
package com.ixlalor.stepscommon.friends;

import android.app.ProgressDialog;
import android.content.Intent;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.ApiRequestTask;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.DialogUtils;
import com.ixlalor.stepscommon.utils.JsonRecord;

final class DeleteFriendTask extends ApiRequestTask {
    final FriendDetailsActivity activity;
    ApiRequest request;
    ProgressDialog progressDialog;

    public DeleteFriendTask(FriendDetailsActivity activity) {
        super(activity);
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        JsonRecord body = new JsonRecord();
        // The request body holds only the friend's id.
        body.putString("id", activity.friend.getString("id", ""));

        progressDialog.setMessage(activity.getText(R.string.deletingFriendship));

        request = new ApiRequest("https://cloud.example/friend/delete", body);
    }

    public final void start()
    {
        execute(request);
    }

    @Override
    protected final void onPostExecute(Object result) {
        ApiResponse res = (ApiResponse) result;

        AppLog.traceToFile("FriendDetailsActivity", "onPostExecute: " + res.message + ", "
                + res.body.toString());
        // The dialog is dismissed before the status is checked, so it closes on both success and
        // failure.
        progressDialog.dismiss();

        if (res.statusCode != 200) {
            DialogUtils.showMessageDialog(activity, activity.getString(R.string.cantConnectQuantis));
        } else {            
            FriendsModel model = activity.friendsModel;
            JsonRecord friend = activity.friend;
            // The cache is updated before the broadcast, so receivers that reload from the model
            // no longer see this friend. The action string is the package name plus
            // ".FriendsModel.CHANGED", for example com.example.app.FriendsModel.CHANGED.
            model.friendsCache.removeValue(friend.getString("id", ""));
            // notify listeners that the friends have changed
            model.context.sendBroadcast(new Intent(model.context.getPackageName()
                    + ".FriendsModel.CHANGED"));

            // Finishing closes the details screen, since the user shown here is no longer a
            // friend.
            activity.finish();
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog.show();
    }
}
