/*
 * Defines a view that can show two traffic values given as floats.
 */
package unnamed;

public interface FloatWindowView {

    void updateTraffic(float traffic1, float traffic2);
}
