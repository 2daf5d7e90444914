package com.belnodex.platform.model.dto;

/**
 * A file on the device, loaded through a file:// address.
 */
public class LocalUrlDto implements IRcsUrl {

    private static final long serialVersionUID = 1L;

    private String path;

    public LocalUrlDto(String path) {
        this.path = path;
    }

    @Override
    public String getUrl() {
        return "file://" + path;
    }
}
