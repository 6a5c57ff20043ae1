package com.ixlalor.quantiscounter;

import java.util.TimerTask;

/**
 * Timer task needed to sample steps from {@link StepCounter}
 * @see StepCounter
 * @see TimerTask
 * @see StepDetectorService
 */
final class SampleTask extends TimerTask {
	/**
	 * Service to report samples on
	 */
	final StepDetectorService service;
	
	/**
	 * Constructor
	 * @param service to report samples on
	 */
	SampleTask(StepDetectorService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		// Runs on the Timer's background thread, so sampleSteps must not assume the main thread.
		service.sampleSteps();
	}
}
