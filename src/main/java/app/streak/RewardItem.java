package app.streak;

/**
 * One streak milestone: its day threshold, title, description, whether it is unlocked and the
 * icon file names under the shareCard assets folder.
 */
public class RewardItem {

    /**
     * Day threshold of the milestone; RewardsAdapter writes it into the shown description in place
     * of "10".
     */
    private final int number;
    private final String title;
    private final String description;
    /**
     * Fixed at construction; nothing in this class changes it afterwards.
     */
    private final boolean unlock;
    private final String icon;
    private final String iconUnLocked;

    public RewardItem(int number, String title, String description, boolean unlock, String icon, String iconUnLocked) {
        this.number = number;
        this.title = title;
        this.description = description;
        this.unlock = unlock;
        this.icon = icon;
        this.iconUnLocked = iconUnLocked;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** "N.png" when unlocked, "lock-old.png" otherwise. */
    public String getIcon() {
        return icon;
    }
}
