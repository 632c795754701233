package unnamed;

/**
 * Result of one asynchronous hotspot step (e.g. a device-name lookup): 0 done, 2 no device, 3 the
 * lookup failed.
 */
public interface ApEventListener {
    void onEvent(int pWhat);
}
