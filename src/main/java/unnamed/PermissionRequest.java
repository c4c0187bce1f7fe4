/*
 * PermissionRequester.request builds one of these, and setRequestCode and setListener configure it
 * before execute runs. execute either answers the listener directly or hands off to proceed.
 * proceed files the request in the requester's pending map under its code before asking Android,
 * so the later result can find it.
 */
package unnamed;

import android.content.pm.PackageManager;

/**
 * A set of runtime permissions to ask for under one request code.
 */
public class PermissionRequest {

	private final PermissionRequester requester;
	private final String[] permissions;
	/**
	 * Left at 0 unless setRequestCode is called; requests sharing a code overwrite each other in
	 * the pending map.
	 */
	private int requestCode;
	PermissionListener listener;

	PermissionRequest(PermissionRequester requester, String[] permissions) {
		this.requester = requester;
		this.permissions = permissions;
	}

	public PermissionRequest setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PermissionRequest setListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Reports onGranted at once when every permission is already held, onRationale when one of
	 * them wants an explanation first, and otherwise asks Android.
	 */
	public void execute() {
		boolean granted = true;
		for (String permission : permissions) {
			if (requester.activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				// No return here: later permissions are still checked, so one of them needing a
				// rationale wins over asking at once.
				granted = false;
				if (requester.activity.shouldShowRequestPermissionRationale(permission)) {
					listener.onRationale(this);
					return;
				}
			}
		}
		if (granted) {
			listener.onGranted();
		} else {
			proceed();
		}
	}

	/**
	 * Asks Android; the answer reaches PermissionRequester.onRequestPermissionsResult.
	 */
	public void proceed() {
		requester.pending.put(requestCode, this);
		requester.activity.requestPermissions(permissions, requestCode);
	}
}
