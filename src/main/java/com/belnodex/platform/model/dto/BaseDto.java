package com.belnodex.platform.model.dto;

import java.io.Serializable;

/**
 * Base of the models parsed from the platform XML files and cached by Java serialization.
 */
public class BaseDto implements Serializable {

    /**
     * The id is fixed, so cached copies are not rejected for a class id mismatch when the class is
     * rebuilt.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default empty constructor, needed by the XML parser
     */
    public BaseDto() {
    }
}
