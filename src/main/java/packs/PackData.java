package packs;

import java.io.Serializable;
import java.util.ArrayList;

import exercises.ExerciseItem;

/**
 * An exercise pack as passed to PackListActivity under "pack_extra": title, header image and its
 * exercises.
 */
public class PackData implements Serializable {

    private final String title;
    private final String imageUrl;
    /**
     * ArrayList, not List, so the field's type is itself Serializable. ExerciseItem is too, which
     * lets the whole pack go in an intent extra.
     */
    private final ArrayList<ExerciseItem> exercises;

    public PackData(String title, String imageUrl, ArrayList<ExerciseItem> exercises) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.exercises = exercises;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<ExerciseItem> getExercises() {
        return exercises;
    }
}
