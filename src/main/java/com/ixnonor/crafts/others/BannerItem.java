package com.ixnonor.crafts.others;

import org.json.JSONArray;

import java.io.Serializable;

/**
 * One home category banner or one video of a category (also a saved favourite). A title of "ad"
 * marks an ad placeholder. Kept as plain fields so Gson can write and read it.
 */
public class BannerItem implements Serializable {

    /**
     * Gson reads and writes these by field name, so renaming a field changes the stored form.
     */
    private String title;
    private String channelName;
    private String thumbnail;
    private String gradientStart;
    private String gradientEnd;
    private String id;
    private String tags;
    private String viewCount;
    private String category;
    private String imageUrl;
    private String link;

    public BannerItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The publisher name, set with setChannelName.
     */
    public String getChannel() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * The video thumbnail, set with setThumbnail.
     */
    public String getThumbnailUrl() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getGradientStart() {
        return gradientStart;
    }

    public void setGradientStart(String gradientStart) {
        this.gradientStart = gradientStart;
    }

    public String getGradientEnd() {
        return gradientEnd;
    }

    public void setGradientEnd(String gradientEnd) {
        this.gradientEnd = gradientEnd;
    }

    /**
     * The video code, set with setId.
     */
    public String getCode() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The tags as the JSON text of the array given to setTags.
     */
    public String getTags() {
        return tags;
    }

    /**
     * Kept as the array's JSON text; a null array stores null.
     */
    public void setTags(JSONArray tags) {
        this.tags = tags == null ? null : tags.toString();
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Store key: the video code when set, otherwise the category.
     */
    public String getKey() {
        // An empty id counts as unset. For example, id "" with category "Grammar" gives the key
        // "Grammar".
        return id != null && !id.isEmpty() ? id : category;
    }

    /**
     * Equality follows getKey only, so two items with the same key match in sets and maps even if
     * their titles differ. Two null keys are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BannerItem)) return false;
        String key = getKey();
        String otherKey = ((BannerItem) o).getKey();
        return key == null ? otherKey == null : key.equals(otherKey);
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so the two stay consistent. A null key hashes
        // to 0.
        String key = getKey();
        return key == null ? 0 : key.hashCode();
    }
}
