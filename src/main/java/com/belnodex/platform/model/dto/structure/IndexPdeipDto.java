package com.belnodex.platform.model.dto.structure;

import com.belnodex.platform.model.dto.BaseDto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * Object corresponding to the index file: each <entry key="..."> maps a pdeip resource identifier,
 * without its pdeip:// scheme, to its URL
 */
@Root(name = "index", strict = false)
public class IndexPdeipDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    @ElementMap(entry = "entry", key = "key", attribute = true, inline = true, required = false)
    private Map<String, String> translations = new LinkedHashMap<>();

    public Map<String, String> getTranslations() {
        return translations;
    }
}
