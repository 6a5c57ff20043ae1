/*
 * Hosts a history screen whose content area switches between a chart page and a table page, chosen
 * by a segmented selector. onCreate inflates the container, looks up pageView and the selector,
 * and checks the charts button. The PageSelectionListener then leads to showChartPage or
 * showTablePage, which swap the inflated layout in place and build a controller for the new page.
 */
package com.ixlalor.stepscommon.steps;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.DeviceUtils;
import com.ixlalor.stepscommon.utils.SegmentedRadioGroup;

public class HistoryActivity extends SherlockActivity {
    
	private void swapPage(int layout) {
		// Inflates the new layout into the same parent at the same index as the old view, so
		// sibling order is kept and pageView refers to the new view.
		ViewGroup parent = (ViewGroup)pageView.getParent();
        int index = parent.indexOfChild(pageView);
        parent.removeView(pageView);
        pageView = getLayoutInflater().inflate(layout, parent, false);
        parent.addView(pageView, index);
	}
	
	final void showChartPage() {
		swapPage(R.layout.chartpage);
		new ChartsPageController(this);
	}
	final void showTablePage() {
		swapPage(R.layout.tablepage);
		new DailyTableBuilder(this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DeviceUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.historypage);
        pageView = findViewById(R.id.contentView);
        pageSelector = (SegmentedRadioGroup)findViewById(R.id.pageSelector);
        pageSelector.setOnCheckedChangeListener(new PageSelectionListener(this));
        //initially display the chart page
        pageSelector.check(R.id.chartsButton);
        setTitle(R.string.chartPageTitle);
    }
    
    View pageView;
	SegmentedRadioGroup pageSelector;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            return true;
            default:
	    	    return super.onOptionsItemSelected(item);
	    }
	}
}
