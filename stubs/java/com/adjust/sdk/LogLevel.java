// Stand-in for the Adjust SDK's LogLevel (com.adjust.sdk), only the members the SDK calls.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, INFO
}
