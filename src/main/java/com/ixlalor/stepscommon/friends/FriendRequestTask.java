/*
 * Answers a friend request and deletes its message. The constructor builds an accept or reject
 * request carrying the sender's id, plus a delete request listing the request's own id, and start
 * passes both to one execute call. onPreExecute closes the activity's request dialog.
 * onPostExecute dismisses the progress dialog on every outcome and shows an error dialog for any
 * non-200 status. On success it removes the request from the model, cancels its notification and
 * shows a toast, and after an accept it also marks the friends model dirty.
 */
package com.ixlalor.stepscommon.friends;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.main.StartActivity;
import com.ixlalor.stepscommon.utils.ApiRequest;
import com.ixlalor.stepscommon.utils.ApiRequestTask;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.DialogUtils;
import com.ixlalor.stepscommon.utils.JsonRecord;

final class FriendRequestTask extends ApiRequestTask {
    final FriendsActivity activity;
    Context context;
    ApiRequest acceptOrRejectRequest;
    ApiRequest deleteMessagesRequest;
    JsonRecord request;
    FriendRequestAction action;

    public FriendRequestTask(FriendsActivity activity, Context context, FriendRequestAction action,
            JsonRecord request) {
        // FriendRequestDialogListener passes the same activity as both activity and context.
        super(context);
        this.activity = activity;
        this.context = context;
        this.request = request;
        this.action = action;
        JsonRecord body = new JsonRecord();
        // The sender's id goes to the accept or reject call, while the request's own id goes to
        // the message deletion.
        body.putString("sender", this.request.getString("senderId", ""));
        if (this.action == FriendRequestAction.ACCEPT) {
            acceptOrRejectRequest = new ApiRequest("https://cloud.example/friend/accept", body);
        } else {
            acceptOrRejectRequest = new ApiRequest("https://cloud.example/friend/reject", body);
        }

        // The delete body is built as JSON text: a request id of abc gives {"messages": ["abc"]}.
        JsonRecord deleteBody = new JsonRecord(
                "{" + "\"messages\": [" + "\""
                        + this.request.getString("id", "") + "\""
                        + "]" + "}");

        deleteMessagesRequest = new ApiRequest("https://cloud.example/messages/delete", deleteBody);
    }

    public final void start()
    {
        // Both requests go to a single task run, and onPostExecute handles one ApiResponse for it.
        execute(acceptOrRejectRequest, deleteMessagesRequest);
    }

    @Override
    protected final void onPostExecute(Object result) {
        ApiResponse res = (ApiResponse) result;

        AppLog.traceToFile("FriendsActivity", "onPostExecute: " + res.message + ", "
                + res.body.toString());

        if (res.statusCode != 200) {
            activity.progressDialog.dismiss();

            DialogUtils.showMessageDialog(context, activity.getString(R.string.cantConnectQuantis));
        } else {
            activity.friendsModel.removeFriendRequest(request.getString("id", ""));

            // remove the requests from the notification bar
            NotificationManager nManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancel(1965);

            if (action == FriendRequestAction.ACCEPT) {
                activity.progressDialog.dismiss();
                Toast.makeText(activity.getApplicationContext(), R.string.friendshipAccepted,
                        Toast.LENGTH_LONG).show();
                
                // Only an accept adds a friend, so only this branch marks the shared friends model
                // dirty.
                StartActivity.friendsModel.markDirty();
            } else {
                activity.progressDialog.dismiss();
                Toast.makeText(activity.getApplicationContext(), R.string.friendshipRejected,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.dialog.dismiss();
        activity.dialog.hide();
    }
}
