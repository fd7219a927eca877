package com.belvonex.controlcenter.model;

import d.d.d.a.a_2;
import d.d.d.a.c_2;

public class AdItem {

    /**
     * Download text of the button
     */
    @a_2
    @c_2("download_text")
    private String downloadText;

    /**
     * Footer text for the description
     */
    @a_2
    @c_2("footer")
    private String footer;

    /**
     * Icon url of the icon
     */
    @a_2
    @c_2("icon")
    private String icon;

    /**
     * Banner image urls separated by ';'
     */
    @a_2
    @c_2("img")
    private String image;

    /**
     * Enabled flag
     */
    @a_2
    @c_2("on")
    private Integer enabled;

    /**
     * Description subtitle
     */
    @a_2
    @c_2("subtitle")
    private String subtitle;

    /**
     * Description title
     */
    @a_2
    @c_2("title")
    private String title;

    /**
     * Target link
     */
    @a_2
    @c_2("url")
    private String link;

    /**
     * @return Download text
     */
    public String getDownloadText() {
        return downloadText;
    }

    /**
     * @return Footer text
     */
    public String getFooter() {
        return footer;
    }

    /**
     * @return Icon URL
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @return Banner image URLs
     */
    public String getImage() {
        return image;
    }

    /**
     * @return Enabled flag
     */
    public Integer getEnabled() {
        return enabled;
    }

    /**
     * @return Description subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @return Description title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return Target link
     */
    public String getLink() {
        return link;
    }
}
