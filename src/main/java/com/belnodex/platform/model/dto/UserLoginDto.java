package com.belnodex.platform.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The login or registration result a page hands over from JavaScript as JSON; fields the page adds
 * beyond these are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLoginDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * JSON keys must match these names, for example "runaid". Fields the JSON lacks stay null.
     */
    private String email;
    private String runaid;
    private String token;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRunaid() {
        return runaid;
    }

    public void setRunaid(String runaid) {
        this.runaid = runaid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
