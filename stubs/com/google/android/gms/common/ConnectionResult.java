// Stand-in for Play services' ConnectionResult: the stand-in client never fails, so it holds
// nothing.
package com.google.android.gms.common;

public class ConnectionResult
{
}
