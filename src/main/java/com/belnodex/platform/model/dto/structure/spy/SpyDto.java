package com.belnodex.platform.model.dto.structure.spy;

import com.belnodex.platform.model.dto.BaseDto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Object corresponding to the structure spy file: where the current structure and index are and
 * their versions. An index with empty url and version means there is no index.
 */
@Root(name = "spy", strict = false)
public class SpyDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * Both elements are required, so a spy file without either fails to parse.
     */
    @Element(name = "structure")
    private SpyEntryDto structure;

    @Element(name = "index")
    private SpyEntryDto index;

    public SpyEntryDto getStructure() {
        return structure;
    }

    public SpyEntryDto getIndex() {
        return index;
    }

    /**
     * One <structure> or <index> entry of the spy file
     */
    public static class SpyEntryDto extends BaseDto {

        private static final long serialVersionUID = 1L;

        /**
         * The empty defaults stay when the attributes are absent, so these getters return empty
         * strings rather than null.
         */
        @Attribute(name = "url", required = false)
        private String url = "";

        @Attribute(name = "version", required = false)
        private String version = "";

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }
    }
}
