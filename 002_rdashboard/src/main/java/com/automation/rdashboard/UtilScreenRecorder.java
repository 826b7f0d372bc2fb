package com.automation.rdashboard;

/**
 * run does nothing, so a thread started with this ends at once.
 */
public class UtilScreenRecorder implements Runnable {

	@Override
	public void run() {
	}

}
