// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

/** Kind of an identity phone number. */
public enum PhoneType {
    _unknown_,
    _mobile_,
    _home_,
    _work_,
    _other_
}
