package com.ixlalor.stepscommon.utils;

import android.view.View;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlalor.stepscommon.R;

/*
 * Extends {@link SherlockPreferenceActivity} and displays {@link AdView} if necessary
 */
public class AdPreferenceActivity extends SherlockPreferenceActivity {

    /**
     * Ad view of this activity.
     */
    AdView adView;

	/**
	 * adView is assigned only here. Subclasses must call this after setting a layout containing
	 * R.id.adView and before onResume, because the lifecycle methods below use adView
	 * unconditionally.
	 */
	public final void createAdView() {	
		AppLog.traceToFile("AdPreferenceActivity", "createAdView");		
        adView = (AdView)findViewById(R.id.adView);
        if (DeviceUtils.isProPackage(this)) {
			// The view is hidden, not removed, so pause, resume and destroy still apply to it.
			adView.setVisibility(View.GONE);
		} else {
			final AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}	
	
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }
    
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

}
