// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

public enum ActivityRate {
    LOW,
    MEDIUM,
    HIGH
}
