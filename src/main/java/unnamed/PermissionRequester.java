/*
 * Holds the activity and a map from request code to the PermissionRequest awaiting Android's
 * answer; the activity must forward its onRequestPermissionsResult here. A result for an unknown
 * code is ignored, and a known entry is removed before its listener runs.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * Asks an activity's runtime permissions and hands Android's answers to the listener of the
 * request with the same code.
 */
public class PermissionRequester {

	final Activity activity;
	final SparseArray<PermissionRequest> pending = new SparseArray<>();

	private PermissionRequester(Activity activity) {
		this.activity = activity;
	}

	public static PermissionRequester create(Activity activity) {
		return new PermissionRequester(activity);
	}

	public PermissionRequest request(String... permissions) {
		return new PermissionRequest(this, permissions);
	}

	/**
	 * An empty result means the dialog was cancelled, which counts as denied.
	 */
	public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		PermissionRequest request = pending.get(requestCode);
		if (request == null) {
			return;
		}
		pending.remove(requestCode);
		// Starts false for an empty array, then ANDs in each result: {GRANTED, DENIED} ends false,
		// so one refusal reports onDenied.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			request.listener.onGranted();
		} else {
			request.listener.onDenied();
		}
	}
}
