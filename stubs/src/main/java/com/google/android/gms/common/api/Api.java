// Stand-in for Google Play services' Api (see stubs/ in the README): an API that a GoogleApiClient is
// built with. The client hands itself to each of its APIs when it connects and when it disconnects.
package com.google.android.gms.common.api;

public abstract class Api {
    protected abstract void connect(GoogleApiClient client);

    protected abstract void disconnect(GoogleApiClient client);
}
