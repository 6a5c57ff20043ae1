package com.ixlalor.stepscommon.utils;

import android.content.Context;

import java.util.Date;

/**
 * Provides access to all saved statistics data.
 */
public final class StepsModel {

	MessageStore totalStore;

    public ProviderIntCache hourlyWalkStore;

    public ProviderIntCache hourlyRunStore;

	MessageStore tripStore;

	public MessageStore minuteStore;

	/**
	 * Steps of each hour (walking and running) counted but not uploaded yet.
	 */
	public ProviderIntCache pendingHourlySteps;
	
	public StringDb leaderboardStore;

    public Context context;

	/**
	 * Creates an instance of the steps data
	 * @param context Android platform UI context used to access the file system etc.
	 */
	public StepsModel(Context context) {
		totalStore = new MessageStore(context, "total");
        hourlyWalkStore = new ProviderIntCache(context, "hourlyWalk");
        hourlyRunStore = new ProviderIntCache(context, "hourlyRun");
		tripStore = new MessageStore(context, "trip");
        minuteStore = new MessageStore(context, "minute");
        pendingHourlySteps = new ProviderIntCache(context, "pendingHourly");
        leaderboardStore = new StringDb(context, "leaderboards");
        this.context = context;
        // Runs on every construction. After one completed pass the legacy stores are empty, and it
        // costs only two count calls.
        migrateLegacyStores(context);
	}

    /**
     * Moves hour counts from the old MessageStore tables into the ProviderIntCache stores of the
     * same names. Entries whose id or steps is not above zero are dropped.
     */
    private void migrateLegacyStores(Context ctx) {
        int numWalk,numRun;
        final String TAG = "StatsModel";
        MessageStore legacyHourlyWalkStore = new MessageStore(ctx, "hourlyWalk");
        numWalk= legacyHourlyWalkStore.count();
        if (numWalk>0) {
            AppLog.traceToFile(TAG, "upgrade: Upgrading hourly walking step counts");
            for (JsonRecord m : legacyHourlyWalkStore.getAllMessages()) {
                // getString also returns a numeric JSON id as its decimal text, which is then
                // parsed.
                int id = Integer.parseInt(m.getString("id", "0"));
                int steps = m.getInt("steps", 0);
                if (id > 0 && steps > 0)
                    hourlyWalkStore.putValue(id, steps);
            }
            // Clearing after copying is what keeps the migration from running twice.
            legacyHourlyWalkStore.clear();
        }

        MessageStore legacyHourlyRunStore = new MessageStore(ctx, "hourlyRun");
        numRun= legacyHourlyRunStore.count();
        if (numRun>0) {
            AppLog.traceToFile(TAG, "upgrade: Upgrading hourly running step counts");
            for (JsonRecord m : legacyHourlyRunStore.getAllMessages()) {
                int id = Integer.parseInt(m.getString("id", "0"));
                int steps = m.getInt("steps", 0);
                if (id > 0 && steps > 0)
                    hourlyRunStore.putValue(id, steps);
            }
            legacyHourlyRunStore.clear();
        }

        if (numWalk>0 || numRun>0)
            AppLog.traceToFile(TAG, "upgrade: Upgrade complete");
    }


    /**
     * The stored value only grows: it is written only when newValue is strictly larger.
     */
    public static void setIfGreater(ProviderIntCache cache, int key, int newValue) {
        int old = cache.getValue(key);
        if (newValue > old) {
            cache.putValue(key, newValue);
        }
    }

    /**
     * Gets the total number of steps recorded with this pedometer.
     * @return Total number of steps.
     */
	public int getTotalSteps() {
		// Totals live in a single record with id "totals"; a missing record counts as 0.
		final JsonRecord data = totalStore.getMessage("totals");
		if (data != null) {
			return data.getInt("steps", 0);
		} else {
			return 0;
		}
	}

	/**
	 * Returns total number of steps walked in the specified hour
	 * @param minHour Datetime unix timestamp in hours at start of period
	 * @param maxHour Datetime unix timestamp in hours at end of period
	 * @return number of steps taken in hour window specified
	 */
	public int getHourlyWalkSteps(final int minHour, final int maxHour) {
        return hourlyWalkStore.sumRange(minHour, maxHour);
	}
	
	/**
	 * Returns the total number of steps walked taken during the current trip
	 * @return number of steps walked in trip
	 */
	public int getTripSteps() {
		final JsonRecord data = tripStore.getMessage("trip");
		if (data != null) {
			return data.getInt("steps", 0);
		} else {
			return 0;
		}
	}

	/**
	 * Return steps walked in the given hour.
	 * @param hourIndex hour index under which the steps were counted
	 * @return number of steps walked in that hour
	 */
	public int getWalkStepsAtHour(final int hourIndex) {
		return hourlyWalkStore.getValue(hourIndex);
	}
	
	/**
	 * Returns total number of steps run in the specified hour
	 * @param minHour Datetime unix timestamp in hours at start of period
	 * @param maxHour Datetime unix timestamp in hours at end of period
	 * @return number of steps taken in hour window specified
	 */
	public int getHourlyRunSteps(final int minHour, final int maxHour) {
        return hourlyRunStore.sumRange(minHour, maxHour);
	}

	/**
	 * Return steps ran in the given hour.
	 * @param hourIndex hour index under which the steps were counted
	 * @return number of steps run in that hour
	 */
	public int getRunStepsAtHour(final int hourIndex) {
		return hourlyRunStore.getValue(hourIndex);
	}
	
	/**
	 * Get number of steps walked at an offset back from the current hour index.
	 * @param hoursAgo offset subtracted from the current hour index
	 * @return number of steps walked
	 */
	public int getWalkStepsHoursAgo(int hoursAgo) {
		// 24 hours ago is the same hour yesterday. The hour index is narrowed to int.
		final long nowHour = TimeUtils.getNowHours();
		return hourlyWalkStore.getValue((int)nowHour - hoursAgo);
	}

	/**
	 * Get the total number of steps walked and run on the day of the given date.
	 * @param date day to sum up
	 * @return number of steps taken on that day
	 */
	public int getDaySteps(Date date) {
		// dayIndex is the hour key of the day's first hour. If it is 1000, keys 1000 to 1023 are
		// summed.
		final int dayIndex = TimeUtils.getDayIndex(date);
		int steps = 0;
		for (int hourIndex = 0; hourIndex < 24; ++hourIndex) {
			final int globalHourIndex = dayIndex + hourIndex;
			steps += getWalkStepsAtHour(globalHourIndex) + getRunStepsAtHour(globalHourIndex);
		}
		return steps;
	}
	
	/**
	 * Get the total number of steps taken today.
	 * @return number of steps taken today
	 */

    public int getTodaySteps() {
        // Same sum as getDaySteps for the current date, kept as separate walk and run totals.
        int walkSteps = 0, runSteps=0;
        final int dayIndex = TimeUtils.getDayIndex(new Date());
        for (int hourIndex = 0; hourIndex < 24; ++hourIndex) {
            final int globalHourIndex = dayIndex + hourIndex;
            walkSteps += getWalkStepsAtHour(globalHourIndex);
            runSteps += getRunStepsAtHour(globalHourIndex);
        }
        return walkSteps+runSteps;
    }

	
	/**
	 * Get number of steps ran at an offset back from the current hour index.
	 * @param hoursAgo offset subtracted from the current hour index
	 * @return number of steps run
	 */
	public int getRunStepsHoursAgo(int hoursAgo) {
		final long nowHour = TimeUtils.getNowHours();
		return hourlyRunStore.getValue((int)nowHour - hoursAgo);
	}

	/**
	 * Reset the trip to zero steps.
	 */
	public void resetTrip() {
		JsonRecord data = tripStore.getMessage("trip");
		if (data == null) {
			// The id must match the "trip" key that getTripSteps and addTripSteps read.
			data = new JsonRecord("{\"id\":\"trip\"}");
		}
		data.putInt("steps", 0);
		tripStore.saveMessage(data);
	}

	/**
	 * Get the total number of steps walked and ran at an offset back from the current hour index.
	 * @param hoursAgo offset subtracted from the current hour index; negative values give 0
	 * @return number of steps walked + ran
	 */
	public int getStepsHoursAgo(int hoursAgo) {
		if (hoursAgo < 0)
			return 0;
		return getWalkStepsHoursAgo(hoursAgo) + getRunStepsHoursAgo(hoursAgo);
	}

	/**
	 * Set the total steps recorded with this pedometer.
	 * @param steps	Replaces existing total steps count with specified value
	 */
	public void setTotalSteps(int steps) {
		JsonRecord data = totalStore.getMessage("totals");
		if (data == null) {
			// The id must match the "totals" key that getTotalSteps reads.
			data = new JsonRecord("{\"id\":\"totals\"}");
		}
		data.putInt("steps", steps);
		totalStore.saveMessage(data);
	}
	
	/**
	 * Increase the total (all time) step count.
	 * @param steps Amount to be added to existing step count
	 */
	public void addTotalSteps(int steps) {
		// Builds on getTotalSteps, so a missing record starts from 0.
		final int totalSteps = getTotalSteps() + steps;
		setTotalSteps(totalSteps);
	}

	
	/**
	 * Increase the number of steps taken on the current trip.
	 * @param steps Amount to be added to existing step count
	 */
	public void addTripSteps(int steps) {
		// A missing trip record starts from 0 and is created with the id "trip".
		final int tripSteps = getTripSteps() + steps;
		JsonRecord data = tripStore.getMessage("trip");
		if (data == null) {
			data = new JsonRecord("{\"id\":\"trip\"}");
		}
		data.putInt("steps", tripSteps);
		tripStore.saveMessage(data);
	}

	/**
	 * Add a given number of steps to the current minute step count.
	 * @param steps number of steps taken during this minute
	 */
	public void addMinuteSteps(int steps) {
		// Minute records are keyed by the current minute index as decimal text. The new count adds
		// to whatever that minute already holds.
		final String minuteId = String.valueOf(TimeUtils.getNowMinutes());
		JsonRecord data = minuteStore.getMessage(minuteId);
		int prevSteps = data != null ? data.getInt("steps", 0) : 0;
		final int minuteSteps = prevSteps + steps;
		JsonRecord current = minuteStore.getMessage(minuteId);
		if (current == null) {
			current = new JsonRecord();
		}
		current.putString("id", minuteId);
		current.putInt("steps", minuteSteps);
		minuteStore.saveMessage(current);
	}

}
