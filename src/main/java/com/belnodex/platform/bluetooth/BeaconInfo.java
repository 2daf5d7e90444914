/*
 * Serializable value holder for one beacon: the identifier, major and minor to look for or that
 * were received, plus the signal strength, discovery time and attempt count of a detection.
 * Equality and hashing use the same six fields and leave out associatedItemId. As a result, a copy
 * that matches a requested entry on those fields removes it through removeAll, even if the copy
 * names another item. Being Serializable lets lists of these travel in Intent extras, which the
 * scanning service reads.
 */
package com.belnodex.platform.bluetooth;

import java.io.Serializable;

public class BeaconInfo implements Serializable {
    private String associatedItemId;
    private String uiid;

    /**
     * Major and minor start at 0, which the scan matching reads as no constraint: an entry with
     * minor 0 accepts a received minor of, for example, 7.
     */
    private Integer major = new Integer(0);
    private Integer minor = new Integer(0);
    /**
     * These three stay null unless set; the scanner fills them only on the copy it reports for a
     * detection.
     */
    private Integer rssi;
    private Long timeOfDiscover;
    private Integer attempts;

    public String getUiid() {
        return uiid;
    }

    public void setUiid(String uiid) {
        this.uiid = uiid;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public void setTimeOfDiscover(Long timeOfDiscover) {
        this.timeOfDiscover = timeOfDiscover;
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public void setAttempts(Integer attempts) {
        this.attempts = attempts;
    }

    public String getAssociatedItemId() {
        return associatedItemId;
    }

    public void setAssociatedItemId(String associatedItemId) {
        this.associatedItemId = associatedItemId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((attempts == null) ? 0 : attempts.hashCode());
        result = prime * result + ((major == null) ? 0 : major.hashCode());
        result = prime * result + ((minor == null) ? 0 : minor.hashCode());
        result = prime * result + ((rssi == null) ? 0 : rssi.hashCode());
        result = prime * result + ((timeOfDiscover == null) ? 0 : timeOfDiscover.hashCode());
        result = prime * result + ((uiid == null) ? 0 : uiid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BeaconInfo other = (BeaconInfo) obj;
        if (attempts == null) {
            if (other.attempts != null)
                return false;
        } else if (!attempts.equals(other.attempts))
            return false;
        if (major == null) {
            if (other.major != null)
                return false;
        } else if (!major.equals(other.major))
            return false;
        if (minor == null) {
            if (other.minor != null)
                return false;
        } else if (!minor.equals(other.minor))
            return false;
        if (rssi == null) {
            if (other.rssi != null)
                return false;
        } else if (!rssi.equals(other.rssi))
            return false;
        if (timeOfDiscover == null) {
            if (other.timeOfDiscover != null)
                return false;
        } else if (!timeOfDiscover.equals(other.timeOfDiscover))
            return false;
        if (uiid == null) {
            if (other.uiid != null)
                return false;
        } else if (!uiid.equals(other.uiid))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "BeaconInfo{" +
                "mAssociatedItemId='" + associatedItemId + '\'' +
                ", uiid='" + uiid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", rssi=" + rssi +
                ", timeOfDiscover=" + timeOfDiscover +
                ", attempts=" + attempts +
                '}';
    }
}
