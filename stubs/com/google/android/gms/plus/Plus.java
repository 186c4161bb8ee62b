// Stand-in for Google+ (com.google.android.gms.plus): Plus, the names of the API and scope that
// PlusSharer asks GoogleApiClient for. No Google+ service is here.
package com.google.android.gms.plus;

public final class Plus {

    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";

    private Plus() {
    }
}
