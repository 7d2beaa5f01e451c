/*
 * Receives a download Uri for one profile photo, stores its string form as the item's photoUrl,
 * and refreshes only that row of the activity's profiles adapter. Any exception, including a
 * failed cast of the result to Uri, is reported through AppUtils.ErrorLogTask.
 */
package com.jalveza.datingapp.activities;

import android.net.Uri;
import android.support.v4.util.Pair;

import com.google.android.gms.tasks.OnSuccessListener;
import com.jalveza.datingapp.Classes.ProfileItem;
import com.jalveza.datingapp.util.AppUtils;

@SuppressWarnings("JavaDoc")

final class PhotoDownloadListener implements OnSuccessListener {
	final Activity_Principal activity;
	final int position;
	final ProfileItem profileItem;

	PhotoDownloadListener(Activity_Principal activityPrincipal, int itemPosition, ProfileItem item) {
		activity = activityPrincipal;
		position = itemPosition;
		profileItem = item;
	}

	@SuppressWarnings({"LogConditional", "TryFinallyCanBeTryWithResources"})
	@Override
	public final void onSuccess(final Object result) {
		final Uri downloadUrl = (Uri) result;
		try {
			// The update is skipped when the activity is finishing or destroyed, the adapter is
			// null, or the saved position is no longer below the adapter's item count.
			if (!activity.isFinishing() && !activity.isDestroyed() && activity.profilesAdapter != null && position < activity.profilesAdapter.getItemCount()) {
				profileItem.photoUrl = downloadUrl.toString();
				activity.profilesAdapter.profiles.set(position, profileItem);
				activity.profilesAdapter.notifyItemChanged(position);
			}
		} catch (Exception e) {
			new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en descarga_URL (onSuccess) en Activity_Principal " + e));
		}
	}
}
