package com.belnodex.platform.conf;

/**
 * Display options that are set only through Builder; the setters are protected.
 */
public class ViewOptions {
    private boolean enabled;
    private boolean required;
    private boolean reusable;
    private boolean cancelable;
    /**
     * Has no setter and no builder method, so it keeps its default of false.
     */
    private boolean persistent;
    private String configUrl;


    public String getConfigUrl() {
        return configUrl;
    }

    protected void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    protected void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    protected void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public boolean isReusable() {
        return reusable;
    }

    protected void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isPersistent() {
        return persistent;
    }

    /**
     * The sync downloads the app UX file only when this is set, through Builder.required.
     */
    public boolean isAppUxEnabled() {
        return required;
    }

    /**
     * The sync downloads the templates archive only when this is set, through Builder.reusable.
     */
    public boolean isTemplatesEnabled() {
        return reusable;
    }

    /**
     * The app UI file is downloaded only when this is set, through Builder.cancelable.
     */
    public boolean isAppUiEnabled() {
        return cancelable;
    }

    /**
     * The orientation is updated after configuration only when this is set; like persistent, it
     * has no builder method and stays false.
     */
    public boolean isHorizontal() {
        return persistent;
    }

    /**
     * build returns the same instance every time. Calling setters after build changes options
     * already handed out.
     */
    public static class Builder {
        private ViewOptions options;

        public Builder() {
            options = new ViewOptions();
        }

        public ViewOptions build() {
            return options;
        }

        public Builder configUrl(String configUrl) {
            options.setConfigUrl(configUrl);
            return this;
        }

        public Builder enabled(boolean enabled) {
            options.setEnabled(enabled);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            options.setCancelable(cancelable);
            return this;
        }

        public Builder reusable(boolean reusable) {
            options.setReusable(reusable);
            return this;
        }

        public Builder required(boolean required) {
            options.setRequired(required);
            return this;
        }
    }
}
