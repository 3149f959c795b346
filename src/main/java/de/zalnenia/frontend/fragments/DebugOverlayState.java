/*
 * Keeps a bounded first-in-first-out queue of recent hardware display states next to the currently
 * displayed one.
 */
package de.zalnenia.frontend.fragments;

import de.zalnenia.backend.hardware.HardwareDisplayState;

import java.util.LinkedList;
import java.util.Queue;

import timber.log.Timber;

public class DebugOverlayState {
	private static final int MAX_ELEMENTS_IN_QUEUE = 4;
	public HardwareDisplayState displayedHardwareDisplayState;

	public Queue<HardwareDisplayState> hardwareDisplayStateQueue;

	public DebugOverlayState() {
		Timber.i("DebugOverlayState created");
		this.hardwareDisplayStateQueue= new LinkedList<>();
	}
	public void pushState(HardwareDisplayState state) {
		// The queue field is public and can be set to null from outside; in that case pushes are
		// ignored.
		if (this.hardwareDisplayStateQueue ==null) {
			return;
		}
		// Example: with 4 queued, 4+1 > 4, so the head is removed before adding and the size stays
		// 4.
		if (this.hardwareDisplayStateQueue.size()+1>MAX_ELEMENTS_IN_QUEUE) {
			try{
				this.hardwareDisplayStateQueue.remove();
			} catch (Exception e) {
				/* does not hurt, we just did not clean up one element. */
			}
		}
		this.hardwareDisplayStateQueue.add(state);
	}
}
