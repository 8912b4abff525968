package com.asustor.ui;

/**
 * Stand-in for the NAS maker's UI library (not served): which app opens the server list (the
 * "type_app" extra).
 */
public enum TypeApp {
	APP_AIVIDEO
}
