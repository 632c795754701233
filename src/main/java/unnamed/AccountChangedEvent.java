package unnamed;

/**
 * Posted after the stored accounts changed (sub account added or removed, nickname edited).
 */
public class AccountChangedEvent {
}
