package diet;

import java.util.ArrayList;

/**
 * One learning plan of the current course, as read from the "plans" array by DietListFragment.
 */
public class DietItem {

    /**
     * All fields are final and set once. daysMission keeps the list that was passed in, so later
     * changes to that list show here.
     */
    private final String courseName;
    private final String joinKey;
    private final String image;
    private final String description;
    private final String coursePrice;
    private final String courseDetail;
    private final String quote;
    private final ArrayList<String> daysMission;
    private final String planJson;

    /**
     * The arguments follow the field order, and most are Strings, so swapping two of them still
     * compiles.
     */
    public DietItem(String courseName, String joinKey, String image, String description, String coursePrice,
                    String courseDetail, String quote, ArrayList<String> daysMission, String planJson) {
        this.courseName = courseName;
        this.joinKey = joinKey;
        this.image = image;
        this.description = description;
        this.coursePrice = coursePrice;
        this.courseDetail = courseDetail;
        this.quote = quote;
        this.daysMission = daysMission;
        this.planJson = planJson;
    }

    /** The plan's "name". */
    public String getCourseName() {
        return courseName;
    }

    /** The plan's "coverImage" URL. */
    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    /** The label drawn for the plan (featured, trending, ...). */
    public String getCoursePrice() {
        return coursePrice;
    }
}
