/*
 * Parses the config root into a map from each translation's key attribute to its text; strict
 * false lets unmapped elements and attributes pass.
 */
package com.belnodex.platform.model.dto.config;

import com.belnodex.platform.model.dto.BaseDto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * Object corresponding to the <config> file: each <translation key="..."> holds one config value
 */
@Root(name = "config", strict = false)
public class ConfigDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * The LinkedHashMap keeps the file's order of keys.
     */
    @ElementMap(entry = "translation", key = "key", attribute = true, inline = true, required = false)
    private Map<String, String> translations = new LinkedHashMap<>();

    public Map<String, String> getTranslations() {
        return translations;
    }
}
