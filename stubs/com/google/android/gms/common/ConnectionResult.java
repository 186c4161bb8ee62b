// Stand-in for Google Play services base (com.google.android.gms.common): ConnectionResult, the type that
// GoogleApiClient.OnConnectionFailedListener receives. The stand-in client never fails a connection it
// cannot make, so nothing creates one here.
package com.google.android.gms.common;

public final class ConnectionResult {
}
