package unnamed;

/**
 * Posted when a screen comes to the front, naming its class.
 */
public class ActivityChangeEvent {
    private final Class<?> fromClass;

    public ActivityChangeEvent(Class<?> fromClass) {
        this.fromClass = fromClass;
    }

    public Class<?> getFromClass() {
        return fromClass;
    }
}
