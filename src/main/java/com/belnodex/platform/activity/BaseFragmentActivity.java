/*
 * Fragment transaction helpers and one shared loading dialog for the platform's fragment
 * activities. Every transaction commits allowing state loss. A local toggle receiver lives from
 * onStart to onDestroy and shows the dialog on toggle-on. It closes the dialog 900 ms after
 * toggle-off. showDialog and dismissLoadingDialog must derive the same tag for the dialog to be
 * found again.
 */
package com.belnodex.platform.activity;

import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.broadcast.ToggleReceiver;
import com.belnodex.platform.fragment.loading.LoadingDialogFragment;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.ConfigurationManager;

public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * The boolean passed to onToggle decides the action. After its own handling, it still calls
	 * the ToggleReceiver implementation.
	 */
	private ToggleReceiver toggleListener = new ToggleReceiver(){

		@Override
		public void onToggle(boolean add) {
			if(add)
				showDialog(); 
			else {
				// Closing is posted with a 900 ms delay instead of closing right away.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						dismissLoadingDialog();
					}
				}, 900);
			}
			super.onToggle(add);
		}
		
	};
	
	/**
	 * Read from the application registry while the activity is constructed. Its dialog class, when
	 * set, replaces LoadingDialogFragment.
	 */
	ConfigurationManager configurationManager = (ConfigurationManager)BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformConfigurationManager");
	
	protected int addFragment(int containerViewId, Fragment fragment,
			String fragmentTag) {
		FragmentTransaction fragmentTransaction = beginTransaction();
		fragmentTransaction.add(containerViewId, fragment, fragmentTag);
		// Returns the commit identifier from commitAllowingStateLoss.
		return fragmentTransaction.commitAllowingStateLoss();
	}

	protected int addFragmentToBackStack(int containerViewId, Fragment fragment,
			String fragmentTag) {
		FragmentTransaction fragmentTransaction = beginTransaction();
		fragmentTransaction.add(containerViewId, fragment, fragmentTag);
		// The back-stack entry is named with the fragment tag, which BaseActivity's back-stack
		// listener counts entries by.
		fragmentTransaction.addToBackStack(fragmentTag);
		return fragmentTransaction.commitAllowingStateLoss();
	}

	protected FragmentTransaction beginTransaction() {
		return getSupportFragmentManager().beginTransaction();
	}

	protected Fragment findFragment(String fragmentTag) {
		return getSupportFragmentManager().findFragmentByTag(fragmentTag);
	}

	@Override
	protected void onDestroy() {
		// Registered in onStart, which first removes an earlier registration, and removed here.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(toggleListener);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		// Both actions go on one filter, so a single receiver handles on and off.
		IntentFilter filter = new IntentFilter("toggle_on");
		filter.addAction("toggle_off");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(toggleListener);
		LocalBroadcastManager.getInstance(this).registerReceiver(toggleListener, filter);
		super.onStart();
	}
	
	protected void popBackStack() {
		try {
			// Pops synchronously, so back-stack listeners have run before the caller continues.
			getSupportFragmentManager().popBackStackImmediate();
		} catch (IllegalStateException e) {
			// ignored, keeps the activity from crashing
		}
	}

	protected int replaceFragment(int containerViewId, Fragment fragment,
			String fragmentTag) {
		FragmentTransaction fragmentTransaction = beginTransaction();
		// Replace removes the fragments already in the container before adding this one.
		fragmentTransaction.replace(containerViewId, fragment, fragmentTag);
		return  fragmentTransaction.commitAllowingStateLoss();
	}
	
	public void showDialog() {
		// The custom dialog is created through its no-argument constructor. If that fails, no
		// dialog is shown. Its tag is the simple name of the class of the value getDialogClass
		// returns, the same expression dismissLoadingDialog searches with.
		if(configurationManager.getDialogClass() != null) {
			try {
				configurationManager.getDialogClass().newInstance()
					.show(getSupportFragmentManager(), configurationManager.getDialogClass().getClass().getSimpleName());
			} catch (InstantiationException e) {
				// silent
			} catch (IllegalAccessException e) {
			//silent
			}
		} else { 
			LoadingDialogFragment.newInstance().show(getSupportFragmentManager(), LoadingDialogFragment.TAG);
		}
	}
	
	public void showDialogFragment(DialogFragment dialogFragment){
		try {
			// A null dialog is ignored. The dialog is shown under its own current tag, and an
			// IllegalStateException from show is swallowed.
			if(dialogFragment != null)
				dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
		} catch(IllegalStateException ex){
			// silent
		}
	}
	
	public void dismissDialogFragment(DialogFragment dialogFragment){
		if(dialogFragment != null)
			dialogFragment.dismissAllowingStateLoss();
	}
	
	public void dismissLoadingDialog() {
		if(configurationManager.getDialogClass() != null) {
			// Looks the dialog up by the tag that showDialog used. If it is not found, nothing
			// happens.
			DialogFragment loadingDialog = (DialogFragment) findFragment(configurationManager.getDialogClass().getClass().getSimpleName());
			if(loadingDialog != null)
				loadingDialog.dismissAllowingStateLoss();
		} else {
			DialogFragment loadingDialog = (DialogFragment) findFragment(LoadingDialogFragment.TAG);
			if(loadingDialog != null)
				loadingDialog.dismissAllowingStateLoss();
		}
	}
}
