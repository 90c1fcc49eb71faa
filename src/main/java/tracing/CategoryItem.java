package tracing;

import java.util.List;

/**
 * One tracing category of the drawing feed: its key, display name and image URLs.
 */
public class CategoryItem {

    private final String category;
    private final String name;
    private final List<String> images;

    public CategoryItem(String category, String name, List<String> images) {
        this.category = category;
        this.name = name;
        // The list is stored as given, not copied, so later changes by the caller show through
        // getImages.
        this.images = images;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public List<String> getImages() {
        return images;
    }
}
