/*
 * The ad load waits on two flags, contentReady (set once) and resumed (set in onResume, cleared in
 * onPause), before scheduleAd posts refreshAd one second later. Every schedule removes the pending
 * post first, so at most one is queued. refreshAd rechecks the flags through canShowAd and keeps
 * one adRequest at a time, which is cleared by the load callback, a pause or a purchase.
 * setContentView looks up the coffee card in each new layout and wires its click handler.
 */
package net.telrario.officereader.ui.activities.edit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;

import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.R;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.ui.activities.BaseActivity;

import unnamed.DispatchingClickListener;

/**
 * Base for editor screens: keeps the screen on while open and shows the coffee
 * card (hidden when no ad is needed). A delayed ad refresh is scheduled once the
 * content is ready and the screen is resumed, and cancelled on pause or purchase.
 */
public abstract class BaseEditorActivity extends BaseActivity{

	public static final int DEFAULT_FLAGS = 0;

	private static final long	AD_VISIBLE_DELAY_MS	= 1000L;

	public final Handler	handler			= new Handler(Looper.getMainLooper());
	/**
	 * One Runnable instance, so removeCallbacks always matches what postDelayed queued.
	 */
	public final Runnable			adRefreshTask	= this::refreshAd;

	public View			coffeeView;
	public AdmobHelper.AdLoadRequest	adRequest;
	public boolean resumed;
	public boolean contentReady;

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public final void onEditorContentReady(){

		if(contentReady)
			return;
		contentReady = true;
		scheduleAd();
	}

	public final boolean canShowAd(){
		return contentReady && resumed && !isFinishing() && !isDestroyed()
			&& getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
			&& optionService.needToShowAd();
	}

	/** Runs after the delay: loads the shared ad when the screen may still show one. */
	public final void refreshAd(){

		// A non-null request means a load is already in flight, so none is started.
		if(!canShowAd() || adRequest != null)
			return;
		// canShowAd is passed for later rechecks; the callback frees the slot for the next load.
		adRequest = AdmobHelper.loadInterstitialAd(this,this::canShowAd,ad -> adRequest = null);
	}

	public final void updateAdVisibility(){

		if(coffeeView != null)
			coffeeView.setVisibility(optionService.needToShowAd() ? View.VISIBLE : View.GONE);
	}

	public final void scheduleAd(){

		handler.removeCallbacks(adRefreshTask);
		if(!contentReady || !resumed)
			return;
		// The delay is posted only while the coffee card is visible and WebView is supported.
		if(coffeeView == null || coffeeView.getVisibility() != View.VISIBLE || !OfficeApp.isSupportWebView)
			return;

		handler.postDelayed(adRefreshTask,AD_VISIBLE_DELAY_MS);
	}

	@Override
	public void onPurchaseStateChanged(boolean purchased){

		super.onPurchaseStateChanged(purchased);
		updateAdVisibility();
		if(purchased){
			handler.removeCallbacks(adRefreshTask);
			if(adRequest != null){
				adRequest.cancel();
				adRequest = null;
			}
		}else{
			scheduleAd();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		resumed = true;
		updateAdVisibility();
		scheduleAd();
	}

	@Override
	public void onPause(){
		// resumed is cleared before cancelling, so any recheck through canShowAd fails from here
		// on.
		resumed = false;
		handler.removeCallbacks(adRefreshTask);
		if(adRequest != null){
			adRequest.cancel();
			adRequest = null;
		}
		super.onPause();
	}

	@Override
	public void setContentView(View layoutResID){

		super.setContentView(layoutResID);
		// Detaches the click handler from the card of the layout being replaced.
		if(coffeeView != null)
			coffeeView.setOnClickListener(null);
		coffeeView = layoutResID.findViewById(R.id.editor_coffee);
		if(coffeeView != null){
			coffeeView.setOnClickListener(new DispatchingClickListener((byte)1,this));
			updateAdVisibility();
		}
	}
}
