package com.belnodex.platform.manager;

import android.content.Context;

import com.belnodex.platform.model.dto.UserLoginDto;

/**
 * Holds the login a web page reported, for as long as the process lives.
 */
public class LoginController {

    private UserLoginDto loginDto;

    /**
     * The context is not used. The login lives only in this object's memory.
     */
    public LoginController(Context context) {
    }

    public boolean hasLoginDto() {
        return loginDto != null;
    }

    public void setLoginDto(UserLoginDto loginDto) {
        // Passing null clears the login, and hasLoginDto turns false again.
        this.loginDto = loginDto;
    }
}
