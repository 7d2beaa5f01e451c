// Stand-in for Api (Play services): an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
