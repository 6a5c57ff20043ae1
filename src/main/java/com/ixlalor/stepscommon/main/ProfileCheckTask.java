/*
 * Requests the profile only to test the session. Status 401 posts the session-expired notification
 * and, like every status except 200, makes the task return false; the body is never read.
 */
package com.ixlalor.stepscommon.main;

import android.content.Context;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.ApiResponse;
import com.ixlalor.stepscommon.utils.NotificationHelper;

/**
 * Checks that the session with the cloud is still valid. An expired session posts notification 1968, which opens the settings to link the account again.
 */
final class ProfileCheckTask extends BaseTask {

	public ProfileCheckTask(Context context) {
		super(context);
		interval = 3600;
	}

	@Override
	public final boolean execute() {
		if (!AutoExecTask.linked) {
			return true;
		}
		ApiResponse response = request("https://api.example/user/profile", null);
		// Other failures, such as 500, post nothing.
		if (response.statusCode == 401) {
			NotificationHelper.showNotification(context, 1968, context.getText(R.string.sessionExpired),
					context.getText(R.string.app_name), context.getText(R.string.sessionExpired),
					R.drawable.ic_tab_settings, null, true);
		}
		return response.statusCode == 200;
	}
}
