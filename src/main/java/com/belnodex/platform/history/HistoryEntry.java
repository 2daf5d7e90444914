package com.belnodex.platform.history;

public class HistoryEntry implements Cloneable {

    private int id;
    private String label;
    private String url;
    private String query;
    private String note;

    @Override
    protected Object clone() throws CloneNotSupportedException {

        return copy();
    }

    public HistoryEntry(int id, String label, String url, String query, String note) {

        this.id = id;
        this.label = label;
        this.url = url;
        this.query = query;
        this.note = note;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setNote(String note) {
        this.note = note;
    }

    protected HistoryEntry copy() throws CloneNotSupportedException {
        return (HistoryEntry) super.clone();
    }
}
