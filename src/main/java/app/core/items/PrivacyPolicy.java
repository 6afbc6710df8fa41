/*
 * Holds the privacy policy text read from the server's app details and cannot change once built.
 */
package app.core.items;

public class PrivacyPolicy {

    private final String content;

    public PrivacyPolicy(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
