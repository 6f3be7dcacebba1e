/*
 * Carries a policy text with its version and creation time, all read-only once built. Any field a
 * constructor does not take stays null, such as version and createdAt for the text-only
 * constructor.
 */
package pt.vellavia.model.gdpr;

public class DataProtectionPolicyInfo {
    private Long version;
    private String text;
    private Long createdAt;

    public DataProtectionPolicyInfo() {
    }

    public DataProtectionPolicyInfo(String text) {
        this.text = text;
    }

    public DataProtectionPolicyInfo(Long version, String text, Long createdAt) {
        this.version = version;
        this.text = text;
        this.createdAt = createdAt;
    }

    public Long getVersion() {
        return version;
    }

    public String getText() {
        return text;
    }

    public Long getCreatedAt() {
        return createdAt;
    }
}
