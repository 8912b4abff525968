/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): a capability the renderers of this stand-in do not offer (type only).
 */
package com.connectsdk.service.capability;

public interface PowerControl {
}
