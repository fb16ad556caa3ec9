// Stand-in for Google Play services' OAuth scope, added to a client's builder.
package com.google.android.gms.common.api;

public final class Scope {
}
