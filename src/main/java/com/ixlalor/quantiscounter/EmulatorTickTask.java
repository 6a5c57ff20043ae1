package com.ixlalor.quantiscounter;

/**
 * Runnable that ticks the emulator stages once per second
 * @see EmulatorStepCounter
 */
final class EmulatorTickTask implements Runnable {
	/**
	 * Emulator to post tick events on
	 */
	final EmulatorStepCounter emulator;
	
	/**
	 * Constructor
	 * @param emulator to post tick events on
	 */
	EmulatorTickTask(EmulatorStepCounter emulator) {
		this.emulator = emulator;
	}
	
	@Override
	public final void run() {
		if (emulator.enabled) {
			//Generate step-based on state
			if (emulator.emulatorStep<255) {
				synchronized (emulator) { emulator.stepCount++; }
			}
			
			emulator.emulatorStep++;
			// Cycle of 350 ticks (about 350 s): walking for ticks 1–99, running 100–179, walking
			// 180–254, idle 255–349. At 350 it wraps to 0, and the next tick walks again.
			if (emulator.emulatorStep==1) {
				// idle-to-walk transition
				emulator.setActivity("walking");
				emulator.stepInterval = 350000000;
			} else if (emulator.emulatorStep==100) {
				// walk-to-run transition
				emulator.setActivity("running");
				emulator.stepInterval = 200000000;
			} else if (emulator.emulatorStep==180) {
				// run-to-walk transition
				emulator.setActivity("walking");
				emulator.stepInterval = 350000000;
			} else if (emulator.emulatorStep==255) {
				// walk-to-idle transition
				emulator.setActivity("idle");
			} else if (emulator.emulatorStep==350) {
				// reset to 0
				emulator.emulatorStep = 0;
			}
		}
		// It reposts even when disabled, so the cycle resumes where it stopped after enable.
		emulator.handler.postDelayed(emulator.tickRunnable, 1000);
	}

}
