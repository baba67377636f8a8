// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

public interface TelematicsAlarmListener {
    void RegisterSucceeded();

    void RegisterFailed(int error);

    void OnEvent(TelematicsEvent event, TelematicsAlarmRule rule);
}
