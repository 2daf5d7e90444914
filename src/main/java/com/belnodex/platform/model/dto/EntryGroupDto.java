/*
 * Parsed style entries of one group or section, kept as key-value pairs under its required id.
 */
package com.belnodex.platform.model.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;

/**
 * Style values of one group or section, by its id
 */
public class EntryGroupDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    @Attribute(name = "id")
    private String id;

    /**
     * Inline value elements become entries in file order; the map starts empty for elements
     * holding none.
     */
    @ElementMap(entry = "value", key = "key", attribute = true, inline = true, required = false)
    private Map<String, String> values = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
