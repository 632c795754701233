/*
 * Wraps the exchange URL read by PointUrlParser; toString shows it in quotes for logging.
 */
package unnamed;

public class PointUrlExchangeInfo {
    private String url;

    public PointUrlExchangeInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "PointUrlExchangeInfo{" +
                "url='" + url + '\'' +
                '}';
    }

}
