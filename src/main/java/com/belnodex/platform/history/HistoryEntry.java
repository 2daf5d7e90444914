/*
 * Describes one navigation step: its depth in the history plus group, section and page ids and a
 * title. Depth is fixed at construction, while the other fields have setters. Copies are
 * field-for-field clones made through Object.clone.
 */
package com.belnodex.platform.history;

public class HistoryEntry implements Cloneable {

    /**
     * Set by HistoryManager.push to one more than the previous top's depth and never changed
     * afterwards.
     */
    private int depth;
    private String groupId;
    private String sectionId;
    private String pageId;
    private String title;

    /**
     * Delegates to copy, so clone and copy always return the same kind of object.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {

        return copy();
    }

    public HistoryEntry(int depth, String groupId, String sectionId, String pageId, String title) {

        this.depth = depth;
        this.groupId = groupId;
        this.sectionId = sectionId;
        this.pageId = pageId;
        this.title = title;
    }

    public int getDepth() {
        return depth;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Object.clone succeeds because the class implements Cloneable; the copy shares the same
     * String references, and setters on the copy leave the original unchanged.
     */
    protected HistoryEntry copy() throws CloneNotSupportedException {
        return (HistoryEntry) super.clone();
    }
}
