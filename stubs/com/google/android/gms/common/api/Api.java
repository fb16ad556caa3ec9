// Stand-in for Google Play services' API token, added to a client's builder.
package com.google.android.gms.common.api;

public final class Api {
}
