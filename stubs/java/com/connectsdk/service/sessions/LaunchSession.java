/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): the session of media launched on a device.
 */
package com.connectsdk.service.sessions;

public class LaunchSession {
}
