package com.lorderen.amtalee.sprite;

/**
 * IDLE waits for input; TRANSIENT runs an animation over frames.
 */
public enum State {
	IDLE, TRANSIENT
}
