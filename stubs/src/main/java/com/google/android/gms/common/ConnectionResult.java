// Stand-in for Google Play services' ConnectionResult (see stubs/ in the README). The in-process data
// layer never fails to connect, so nothing creates one; it is only the failure listener's type.
package com.google.android.gms.common;

public class ConnectionResult {
}
