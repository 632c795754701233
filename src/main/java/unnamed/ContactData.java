package unnamed;

/**
 * 从通讯录读出的联系人：姓名和号码，读不到时为空串
 */
public class ContactData {

    private final String name;
    private final String phoneNumber;

    public ContactData(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
