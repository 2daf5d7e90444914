// Stand-in for the Facebook SDK's LoginButton (not served; a sign-in service, not rebuilt): a plain Button.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
