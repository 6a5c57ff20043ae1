/*
 * Builds the daily table's rows on a worker thread and hands each one to the UI thread as soon as
 * it is ready. doInBackground steps back one day (24 hour indexes) at a time, reads that day's
 * steps from the builder's step model and the kcal from its calorie calculator, then publishes the
 * row. onProgressUpdate appends the row to the builder's table, and onPostExecute sets dataLoaded
 * once the loop has finished.
 */
package com.ixlalor.stepscommon.steps;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixlalor.stepscommon.R;

import java.text.NumberFormat;
import java.util.Date;

/**
 * Adds the daily table's data rows, newest day first: one row a day from the day that ends at
 * the given hour index back to the builder's first day, with total, walking and running steps and
 * kcal. Rows alternate between the builder's row color and none.
 */
final class DailyTableTask extends AsyncTask<Integer, TableRow, Void> {

	final DailyTableBuilder builder;

	DailyTableTask(DailyTableBuilder builder) {
		this.builder = builder;
	}

	private static void setText(TableRow row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	@Override
	protected Void doInBackground(Integer... lastDay) {
		NumberFormat format = NumberFormat.getInstance();
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(builder.activity);
		LayoutInflater inflater = LayoutInflater.from(builder.activity);
		boolean shaded = false;
		// lastDay[0] is the last hour index of the newest day, so dayStart is that day's first
		// hour: 480023 gives hours 480000 to 480023, then the next day starts at 479976. A day is
		// kept while its last hour reaches firstDay, and cancelling ends the loop.
		for (int dayStart = lastDay[0] - 23; dayStart + 23 >= builder.firstDay && !isCancelled(); dayStart -= 24) {
			int walking = builder.stepsModel.getHourlyWalkSteps(dayStart, dayStart + 23);
			int running = builder.stepsModel.getHourlyRunSteps(dayStart, dayStart + 23);
			// The hour index times 3,600,000 ms gives the day's start as a Date.
			Date date = new Date(dayStart * 3600000L);
			TableRow row = (TableRow) inflater.inflate(R.layout.daily_step_header, null);
			setText(row, R.id.date, dateFormat.format(date));
			setText(row, R.id.total, format.format(walking + running));
			setText(row, R.id.walking, format.format(walking));
			setText(row, R.id.running, format.format(running));
			// The calculator returns calories; dividing by 1000 gives kcal, so 10,000 walking
			// steps at 39.9 a step round to 399.
			setText(row, R.id.calories, format.format(Math.round(builder.calorieCalculator.getCaloriesForSteps(walking, running) / 1000)));
			if (shaded) {
				row.setBackgroundColor(builder.rowColor);
			}
			// The first row is plain, the second shaded, and so on.
			shaded = !shaded;
			publishProgress(row);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(TableRow... rows) {
		for (TableRow row : rows) {
			builder.table.addView(row);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs only when the task was not cancelled, so a cancelled load does not set dataLoaded.
		builder.dataLoaded = true;
	}
}
