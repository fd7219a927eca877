package com.belvonex.controlcenter.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one banner entry. Fields missing from the JSON stay null, including the Integer
 * flag.
 */
public class AdItem {

    /**
     * Download text of the button
     */
    @Expose
    @SerializedName("download_text")
    private String downloadText;

    /**
     * Footer text for the description
     */
    @Expose
    @SerializedName("footer")
    private String footer;

    /**
     * Icon url of the icon
     */
    @Expose
    @SerializedName("icon")
    private String icon;

    /**
     * Banner image urls separated by ';'
     */
    @Expose
    @SerializedName("img")
    private String image;

    /**
     * Enabled flag
     */
    @Expose
    @SerializedName("on")
    private Integer enabled;

    /**
     * Description subtitle
     */
    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    /**
     * Description title
     */
    @Expose
    @SerializedName("title")
    private String title;

    /**
     * Target link
     */
    @Expose
    @SerializedName("url")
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
