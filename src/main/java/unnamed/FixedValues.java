/*
 * Exposes one static accessor that always returns the constant integer 3.
 */
package unnamed;

public class FixedValues {
    public static int getFixedValue() {
        return 3;
    }
}
