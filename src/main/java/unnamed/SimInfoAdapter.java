/*
 * Root adapter type whose readiness check returns true unless a subclass overrides it.
 */
package unnamed;

public abstract class SimInfoAdapter implements AdapterContract {

    public boolean isReady() {
        return true;
    }

}
