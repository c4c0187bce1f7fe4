/*
 * Stand-in for Google Play services' app indexing and API client, which are not served and whose
 * app is not on these machines: it keeps the connected state and logs what would be indexed.
 * See README.md.
 */
package com.google.android.gms.common.api;

public final class Api {
}
