/*
 * An empty DialogFragment subclass whose public no-argument constructor lets the framework
 * recreate it.
 */
package com.belnodex.platform.fragment.dialog;

import android.support.v4.app.DialogFragment;

public class AppDialogFragment extends DialogFragment {
    
  
    public AppDialogFragment() {
        // empty ctor
    }
   
    
  
}
