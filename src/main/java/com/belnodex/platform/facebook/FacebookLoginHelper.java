/*
 * Starts the Facebook SDK login flow by simulating a tap on the login button.
 */
package com.belnodex.platform.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.widget.LoginButton;
import com.belnodex.platform.ResourceIds;

public class FacebookLoginHelper {

	private static String TAG = FacebookLoginHelper.class.getSimpleName();

	public void clickFacebookLogin(Context context) {

		// The context must be an Activity whose current layout holds this button; otherwise the
		// cast or performClick throws.
		LoginButton loginButton = (LoginButton) ((Activity) context).findViewById(ResourceIds.ViewIds.login_button_facebook);
		loginButton.performClick();
	}
}
