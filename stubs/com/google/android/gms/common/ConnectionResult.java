// Stand-in for Google Play services' ConnectionResult (the real services are absent here):
// carries only the SUCCESS status code that the stand-in GoogleApiAvailability reports.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
