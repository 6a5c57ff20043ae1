/*
 * Activity levels that AccelerometerStepDetector assigns and reports as lowercase strings.
 */
package com.ixlalor.quantiscounter;

enum ActivityState {
	IDLE,
	WALKING,
	RUNNING	
}
