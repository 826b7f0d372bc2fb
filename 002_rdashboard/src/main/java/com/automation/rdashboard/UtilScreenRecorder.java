package com.automation.rdashboard;

/**
 * run does nothing, so a thread started with this ends at once; stopCapture does nothing either.
 */
public class UtilScreenRecorder implements Runnable {

	@Override
	public void run() {
	}

	public void stopCapture() {
	}

}
