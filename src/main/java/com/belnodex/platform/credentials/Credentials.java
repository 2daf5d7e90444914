/*
 * Holds a username and password as plain mutable strings; both stay null until their setters run,
 * and toString prints both values.
 */
package com.belnodex.platform.credentials;

public class Credentials {

    /** Authentication credentials */
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "Credentials [username=" + username + ", password=" + password + "]";
    }
}
