/*
 * Represents one row of the app list: either an app, identified by its label and package name, or
 * a section header marked by header, with headerTop set on the top header. Ordering is by label,
 * but equality is by package name alone.
 */
package com.belvonex.controlcenter.otherapps;

public class AppEntry implements Comparable{

    private String label;
    private String packageName;
    private boolean selected = false;

    private boolean headerTop = false;
    private boolean header = false;

    public AppEntry(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setHeaderTop(boolean headerTop) {
        this.headerTop = headerTop;
    }

    @Override
    public int compareTo(Object o) {
        AppEntry appEntry = (AppEntry) o;
        return label.compareTo(appEntry.getLabel());
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Only the package name counts, so list contains, indexOf and remove find an entry even when
     * they are given a different object with the same package.
     */
    @Override
    public boolean equals(Object obj) {
        AppEntry appEntry = (AppEntry) obj;
        return getPackageName().equals(appEntry.getPackageName());
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isHeaderTop() {
        return headerTop;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
