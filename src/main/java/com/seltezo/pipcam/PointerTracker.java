package com.seltezo.pipcam;

import android.view.MotionEvent;

/**
 * Follows the first fingers of a gesture, up to a fixed number: for each, where it is now and
 * where it stood at the previous event, so that a gesture can be applied step by step.
 */
public class PointerTracker {

	private final TouchPoint[] current, start;

	private int count = 0;

	public PointerTracker(int maxPointers) {
		current = new TouchPoint[maxPointers];
		start = new TouchPoint[maxPointers];
		for (int i = 0; i < maxPointers; i++) {
			current[i] = new TouchPoint();
			start[i] = new TouchPoint();
		}
	}

	/**
	 * Takes in every event of the gesture. A finger put down or lifted begins a new step, with
	 * start and current equal, so that the remaining fingers do not seem to jump.
	 */
	public void track(MotionEvent event) {
		int action = event.getActionMasked();
		// The lifting finger is still in a POINTER_UP event; skipping it lets the remaining
		// fingers fill the slots from 0 without a gap.
		int lifted = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
		int tracked = 0;
		// UP and CANCEL track nothing, so the count drops to 0.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			for (int i = 0; i < event.getPointerCount() && tracked < current.length; i++) {
				if (i != lifted) {
					// Slots follow position in the event, not pointer id, so a lift can move a
					// finger to another slot; the reset below keeps that from showing as a jump.
					start[tracked].setFrom(current[tracked]);
					current[tracked].set(event.getX(i), event.getY(i));
					tracked++;
				}
			}
		}
		if (action != MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < tracked; i++) {
				start[i].setFrom(current[i]);
			}
		}
		count = tracked;
	}

	public int pointerCount() {
		return count;
	}

	/**
	 * Returns the tracker's own object, which the next call to track overwrites.
	 */
	public TouchPoint current(int i) {
		return current[i];
	}

	public TouchPoint start(int i) {
		return start[i];
	}

	/** The vector from finger i to finger j now. */
	public TouchPoint difference(int i, int j) {
		return new TouchPoint(current[j].getX() - current[i].getX(), current[j].getY() - current[i].getY());
	}

	/** The vector from finger i to finger j at the previous event. */
	public TouchPoint startDifference(int i, int j) {
		return new TouchPoint(start[j].getX() - start[i].getX(), start[j].getY() - start[i].getY());
	}
}
