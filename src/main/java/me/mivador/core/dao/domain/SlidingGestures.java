/*
 * Three sliding gesture states, each carrying a fixed integer code: 0, 1 and 2.
 */
package me.mivador.core.dao.domain;

public enum  SlidingGestures {
	SLIDING_NOT(0),SLIDING_DOWN(1),SLIDING_UP(2);
	
	private int gestures;
	SlidingGestures(int gestures) {
		this.gestures = gestures;
	}
	
	public int getGestures() {
		return gestures;
	}
}
