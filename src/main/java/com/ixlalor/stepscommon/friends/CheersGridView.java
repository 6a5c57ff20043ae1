/*
 * Builds the cheer picker from the friend JSON in the "user" extra: the title names the friend's
 * nick, the grid adapter supplies the cheers, and CheerItemClickListener, given the adapter and
 * friend, handles taps.
 */
package com.ixlalor.stepscommon.friends;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.JsonRecord;

/**
 * The cheer picker: a grid of cheer images, one tap sends that cheer to the friend. The friend
 * arrives as a JSON string in the "user" extra. The activity closes once a cheer is sent.
 */
public class CheersGridView extends Activity {
  JsonRecord friend;
  CheersGridAdapter adapter;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    AppLog.traceToFile("CheersGridView", "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cheers_grid);

    // Parsed once here and shared with the click listener.
    friend = new JsonRecord(getIntent().getStringExtra("user"));
    setTitle(getString(R.string.sendCheerTo) + " " + friend.getString("nick", ""));

    GridView grid = (GridView) findViewById(R.id.cheersGrid);
    adapter = new CheersGridAdapter(this, this);
    grid.setAdapter(adapter);
    grid.setOnItemClickListener(new CheerItemClickListener(this, adapter, friend));
  }
}
