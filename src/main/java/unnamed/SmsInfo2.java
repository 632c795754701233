package unnamed;

/**
 * One SMS: the other party's number, the text and the time ("yyyy-MM-dd HH:mm:ss").
 */
public class SmsInfo2 {
    private String address;
    private String body;
    private String date;

    public String getAddress() {
        return address;
    }

    public void setNumber(String number) {
        this.address = number;
    }

    public String getBody() {
        return body;
    }

    public void setMessage(String message) {
        this.body = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "SmsInfo2 [address=" + address + ", date=" + date + ", body=" + body + "]";
    }
}
