package groupings;

import java.util.ArrayList;

/**
 * One group of apps parsed by GroupingFragment; a group that lists no apps gets an empty list.
 */
public class GroupingItem {

    private final String id;
    private final String name;
    private final String shortDescription;
    private final String imageUrl;
    private final ArrayList<AppItem> apps;

    public GroupingItem(String id, String name, String shortDescription, String imageUrl, ArrayList<AppItem> apps) {
        this.id = id;
        this.name = name;
        // "" hides the description line in GroupingAdapter; null is not allowed there.
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        // The list is kept as given and may be null; GroupingAdapter treats null as no apps.
        this.apps = apps;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public ArrayList<AppItem> getApps() {
        return apps;
    }
}
