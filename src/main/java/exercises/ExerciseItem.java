package exercises;

import java.io.Serializable;

/**
 * One exercise of a pack: its name, how long it lasts in seconds and its picture. Serializable
 * because it travels inside a PackData intent extra.
 */
public class ExerciseItem implements Serializable {

    private final String name;
    /**
     * Seconds; ExerciseAdapter shows it as m:ss.
     */
    private final int duration;
    private final String imageUrl;

    /**
     * Every field is a String or an int, so Java serialization of the item needs nothing more.
     */
    public ExerciseItem(String name, int duration, String imageUrl) {
        this.name = name;
        this.duration = duration;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Length of the exercise in seconds.
     */
    public int getDuration() {
        return duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
