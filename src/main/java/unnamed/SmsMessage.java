/*
 * Immutable holder of a phone number and its message text.
 */
package unnamed;

public class SmsMessage
{
    public final String number;
    public final String message;
    
    public SmsMessage(String pNumber, String pMessage)
    {
        number = pNumber;
        message = pMessage;
    }
}
