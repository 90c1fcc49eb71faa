/*
 * Holds one app of a group, built with all six values. Only the name, front image URL and
 * background colour can be read back, and GroupingAdapter uses them for each app tile.
 */
package groupings;

/**
 * One app inside a group; backgroundColor comes from the JSON key "color".
 */
public class AppItem {

    private final String id;
    private final String name;
    private final String packageName;
    private final String frontImageUrl;
    private final String backImageUrl;
    /**
     * Passed to Color.parseColor. A value it cannot parse leaves the tile light grey.
     */
    private final String backgroundColor;

    public AppItem(String id, String name, String packageName, String frontImageUrl, String backImageUrl, String backgroundColor) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.frontImageUrl = frontImageUrl;
        this.backImageUrl = backImageUrl;
        this.backgroundColor = backgroundColor;
    }

    public String getName() {
        return name;
    }

    public String getFrontImageUrl() {
        return frontImageUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
