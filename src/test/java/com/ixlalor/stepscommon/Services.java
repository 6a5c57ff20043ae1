/*
 * Plays the system's part for services that the app starts through startService, since the
 * framework here only records those calls. deliver takes the recorded intents one at a time,
 * creates each service the first time its class appears, then keeps it in running for later
 * intents. get reaches a running instance and stop destroys them all. Each delivery idles the main
 * looper, so work a service posts, and services it starts, are handled in the same call.
 */
package com.ixlalor.stepscommon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Does what the system does with the services the app starts (Robolectric only records
 * startService): each recorded intent goes to its service, created on first use.
 */
public final class Services {

	/**
	 * Keyed by the component's class name, so a second intent for the same service reuses the
	 * instance that was already created.
	 */
	final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Increases across all deliveries, so each onStartCommand gets a new start id, as the system
	 * would give.
	 */
	int startId;

	/** Delivers every recorded start, and what those starts start, then runs the main looper. */
	@SuppressWarnings("unchecked")
	public Services deliver() throws Exception {
		// Runs queued main-thread work first, since that work may itself call startService.
		shadowOf(Looper.getMainLooper()).idle();
		// The loop ends only once no recorded start is left, including starts made by the services
		// it delivers to.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = running.get(name);
			if (service == null) {
				// Loads the class named in the intent; the created service then gets onCreate
				// before its first command.
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				running.put(name, service);
			}
			// Flags are 0; for the first intent the id is 1, for the next 2, and so on.
			service.withIntent(intent).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T get(Class<T> service) {
		// The class must already have had an intent delivered, otherwise running holds nothing
		// under its name.
		return (T) running.get(service.getName()).get();
	}

	/** Destroys the running services, as when the process ends. */
	public void stop() {
		for (ServiceController<? extends Service> service : running.values()) {
			service.destroy();
		}
		// Clears the map so that the next deliver creates fresh instances, as after the process
		// restarts.
		running.clear();
	}
}
