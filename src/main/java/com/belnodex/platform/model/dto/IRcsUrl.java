package com.belnodex.platform.model.dto;

import java.io.Serializable;

/**
 * An address a web view loads; travels in fragment arguments, so it is Serializable.
 */
public interface IRcsUrl extends Serializable {

    /**
     * The full address, scheme included.
     */
    String getUrl();
}
