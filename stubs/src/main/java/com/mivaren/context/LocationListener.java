// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

public interface LocationListener {
    void RegisterSucceeded();

    void RegisterFailed(int error);

    void OnLocationUpdated(Location l);
}
