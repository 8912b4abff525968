/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): the failure of a command sent to a device.
 */
package com.connectsdk.service.command;

@SuppressWarnings("serial")
public class ServiceCommandError extends Error {

    public ServiceCommandError(String message) {
        super(message);
    }
}
