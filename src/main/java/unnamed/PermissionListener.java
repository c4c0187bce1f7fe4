/*
 * Callbacks a PermissionRequest makes once its permissions are found held, refused or needing
 * explanation.
 */
package unnamed;

/**
 * Told how a PermissionRequest ends.
 */
public interface PermissionListener {

	void onGranted();

	void onDenied();

	/**
	 * Android advises explaining why the permissions are needed; request.proceed() asks for them.
	 */
	void onRationale(PermissionRequest request);
}
