/*
 * JPA entity for an application user keyed by username, holding credentials, contact details,
 * postal code parts, roles, connections, one-time tokens and privacy-policy acceptance.
 * Identifying fields may hold plain text or CipherUtils ciphertext. encrypt() and the
 * setEncrypted* methods turn plain values into ciphertext, and the copy constructor builds a
 * decrypted copy. Each name setter also rebuilds the name list by splitting the name on single
 * spaces. Role checks, deletion timing and admin authentication status are read straight from the
 * stored fields.
 */
package pt.vellavia.model.user;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Version;

import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.gdpr.PrivacyPolicy;
import pt.vellavia.utils.CipherUtils;

/**
 * User Entity
 */
@Entity
@Table(name = "USERS")
public class User implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Primary key of up to 150 characters; encrypt() replaces it with its ciphertext, so the
     * stored key can be the encrypted form.
     */
    @Id
    @Column(length = 150, nullable = false)
    private String username;

    /**
     * JPA optimistic-lock version; the full constructor starts it at 0, and the copy constructor
     * leaves it null.
     */
    @Version
    private Long version;

    /**
     * Kept as a char array; equals compares it by content with Arrays.equals, and toString leaves
     * it out.
     */
    @Column(length = 100, nullable = false)
    private char[] password;

    @Column(length = 65)
    private String name;

    @Column(length = 100)
    private String email;

    @Column(length = 100)
    private String secondaryEmail;

    @Column(length = 100)
    private String secretQuestion;

    @Column(length = 100)
    private String secretAnswer;

    private Long postalCode4;

    private Long postalCode3;

    private boolean active;

    private Long creationTimestamp;

    /**
     * Epoch-millisecond time from which isToBeDeleted reports true; null makes isToBeDeleted
     * false.
     */
    private Long deleteAt;

    /**
     * Set to the current time by setPrivacyPolicy, or set directly through setPpAcceptedAt.
     */
    private Long ppAcceptedAt;

    @JoinTable(name = "USER_ROLES", joinColumns = {@JoinColumn(name = "username")},
            inverseJoinColumns = {@JoinColumn(name = "role_name")})
    @ManyToMany(fetch = FetchType.EAGER)
    private List<Role> roles;

    /**
     * Because of orphanRemoval, a connection removed from this list is deleted by the persistence
     * provider when the change is flushed.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "owner", orphanRemoval = true)
    private List<Connection> connections;

    @ManyToOne(fetch = FetchType.LAZY, optional = true)
    @JoinColumn(name = "PRIVACY_POLICY_VERSION", nullable = true)
    private PrivacyPolicy privacyPolicy;

    /**
     * Name parts, one row per part in NAME_LIST; rebuilt by setName and setEncryptedName, and
     * holding ciphertext after the latter.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "NAME_LIST", joinColumns = {@JoinColumn(name = "USER_ID")})
    @Column(name = "NAME")
    private List<String> nameList;

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "owner")
    private List<OtToken> otTokens;

    /**
     * Stored by constant name, so renaming an AdminAuthStatus constant leaves existing rows
     * unmapped; the database column defaults to UNKNOWN.
     */
    @Column(length = 32, columnDefinition = "varchar(32) default 'UNKNOWN'")
    @Enumerated(EnumType.STRING)
    private AdminAuthStatus adminAuthStatus;

    private String doubleAuthCode;

    public User() {
        // default empty constructor
    }

    public User(String username, char[] password, String name, String email, boolean active, Long creationTimestamp,
                Long postalCode4, Long postalCode3, List<Role> roles, List<Connection> connections) {
        this.version = 0L;
        this.username = username;
        this.password = password;
        this.name = name;
        this.email = email;
        this.active = active;
        this.creationTimestamp = creationTimestamp;
        this.postalCode4 = postalCode4;
        this.postalCode3 = postalCode3;
        this.roles = roles;
        this.connections = connections == null ? new ArrayList<>() : connections;

        // nameList comes from splitting name on single spaces, so "First Last" gives [First,
        // Last]. otTokens starts empty, but roles is stored as given and may be null.
        this.nameList = splitName(name);
        this.otTokens = new ArrayList<>();
    }

    /**
     * Leaves username, roles, connections, nameList and otTokens null; addRole needs roles set
     * first, and addConnection needs connections set first.
     */
    public User(String email, Long creationTimestamp, boolean active) {
        this.email = email;
        this.active = active;
        this.creationTimestamp = creationTimestamp;
    }

    /**
     * Copy with username, name, e-mail and name list decrypted
     */
    public User(User encryptedUser) {
        // Expects encrypted input: username, name, email and each name-list entry pass through
        // CipherUtils.decrypt. The roles and connections lists are shared with the source.
        // Password, version, secondary e-mail, secret question and answer, privacy policy and
        // one-time tokens stay null.
        this.username = encryptedUser.getDecryptedUsername();
        this.name = encryptedUser.getDecryptedName();
        this.email = encryptedUser.getDecryptedEmail();
        this.active = encryptedUser.active;
        this.creationTimestamp = encryptedUser.creationTimestamp;
        this.postalCode4 = encryptedUser.postalCode4;
        this.postalCode3 = encryptedUser.postalCode3;
        this.roles = encryptedUser.roles;
        this.nameList = CipherUtils.decrypt(encryptedUser.nameList);
        this.connections = encryptedUser.getConnections();
        this.deleteAt = encryptedUser.deleteAt;
        this.ppAcceptedAt = encryptedUser.getPpAcceptedAt();
        this.adminAuthStatus = encryptedUser.getAdminAuthStatus();
        this.setDoubleAuthCode(encryptedUser.getDoubleAuthCode());
    }

    private String getDecryptedName() {
        return CipherUtils.decrypt(this.name);
    }

    private String getDecryptedEmail() {
        return CipherUtils.decrypt(this.email);
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getEncryptedUsername() {
        return CipherUtils.encrypt(this.username);
    }

    public String getDecryptedUsername() {
        return CipherUtils.decrypt(this.username);
    }

    protected Long getVersion() {
        return this.version;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
        // For a non-empty name this stores the fixed-size list from Arrays.asList, so a later add
        // or remove on nameList throws UnsupportedOperationException.
        this.nameList = splitName(name);
    }

    /**
     * Encrypts the given plain name and stores each of its parts,
     * lower-cased and encrypted, in the name list
     * 
     * @param name
     */

    public void setEncryptedName(String name) {
        // A fresh ArrayList keeps this list modifiable. Each part is lower-cased before it is
        // encrypted, while the full name keeps its case: "First Last" gives encrypt("first"),
        // encrypt("last") and encrypt("First Last").
        this.nameList = new ArrayList<>();
        splitName(name).forEach(nick -> this.nameList.add(CipherUtils.encrypt(nick.toLowerCase())));
        this.name = CipherUtils.encrypt(name);

    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEncryptedEmail() {
        return CipherUtils.encrypt(this.email.toLowerCase());
    }

    /**
     * Stores the given plain e-mail lower-cased and encrypted
     * 
     * @param email
     */
    public void setEncryptedEmail(String email) {
        this.email = CipherUtils.encrypt(email.toLowerCase());
    }

    public String getSecondaryEmail() {
        return this.secondaryEmail;
    }

    public void setSecondaryEmail(String email) {
        this.secondaryEmail = email;
    }

    public void setEncryptedSecondaryEmail(String secondaryEmail) {
        // Lower-cases and then encrypts; the argument must be non-null.
        this.secondaryEmail = CipherUtils.encrypt(secondaryEmail.toLowerCase());
    }

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public void setSecretQuestion(final String secretQuestion) {
        this.secretQuestion = secretQuestion;
    }

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public void setSecretAnswer(final String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public Long getPostalCode4() {
        return this.postalCode4;
    }

    public void setPostalCode4(Long postalCode4) {
        this.postalCode4 = postalCode4;
    }

    public Long getPostalCode3() {
        return this.postalCode3;
    }

    public void setPostalCode3(Long postalCode3) {
        this.postalCode3 = postalCode3;
    }

    public Long getDeleteAt() {
        return this.deleteAt;
    }

    public void setDeleteAt(Long deleteAt) {
        this.deleteAt = deleteAt;
    }

    public boolean isToBeDeleted() {
        if (this.deleteAt == null) return false;
        // The check is inclusive: with deleteAt 1000, a clock reading of 1000 or later gives true.
        if (this.deleteAt <= System.currentTimeMillis()) return true;
        return false;
    }

    public Long getPpAcceptedAt() {
        return this.ppAcceptedAt;
    }

    public void setPpAcceptedAt(Long ppAcceptedAt) {
        this.ppAcceptedAt = ppAcceptedAt;
    }

    public Long getPrivacyPolicyVersion() {
        // Returns null when no policy is linked.
        if (this.privacyPolicy != null) return this.privacyPolicy.getPolicyVersion();
        return null;
    }

    public void setPrivacyPolicy(PrivacyPolicy policy) {
        // Stamps ppAcceptedAt with the current time even when policy is null.
        this.ppAcceptedAt = System.currentTimeMillis();
        this.privacyPolicy = policy;

    }

    public List<OtToken> getOtTokens() {
        return this.otTokens;
    }

    public void setOtTokens(List<OtToken> otTokens) {
        this.otTokens = otTokens;
    }

    public void addOtTokens(OtToken otTokens) {
        // Creates the list on first use, so this also works after the no-argument constructor. It
        // does not set the token's owner, and because the relation is mapped by owner,
        // OtToken.owner alone decides what is stored.
        if (this.otTokens == null) this.otTokens = new ArrayList<>();
        this.otTokens.add(otTokens);
    }

    public AdminAuthStatus getAdminAuthStatus() {
        return this.adminAuthStatus;
    }

    public void setAdminAuthStatus(AdminAuthStatus adminAuthStatus) {
        this.adminAuthStatus = adminAuthStatus;
    }

    public String getDoubleAuthCode() {
        return this.doubleAuthCode;
    }

    public void setDoubleAuthCode(String doubleAuthCode) {
        this.doubleAuthCode = doubleAuthCode;
    }

    public void addRole(Role role) {
        // roles must be non-null; the no-argument and three-argument constructors leave it null.
        this.roles.add(role);
    }

    public boolean removeRole(Role role) {
        return this.roles.remove(role);
    }

    public List<Connection> getConnections() {
        return connections;
    }

    public void setConnections(List<Connection> connections) {
        // A null argument is stored as an empty list, so addConnection works afterwards.
        if (connections == null) connections = new ArrayList<>();

        this.connections = connections;
    }

    public void addConnection(Connection connection) {
        // connections must be non-null; the full constructor and setConnections ensure that, but
        // the other constructors do not.
        this.connections.add(connection);
    }

    public boolean removeConnection(Connection connection) {
        return this.connections.remove(connection);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal users always hash equally;
        // Objects here is Guava's com.google.common.base.Objects.
        return Objects.hashCode(this.username, this.name, this.email, this.active);
    }

    @Override
    public boolean equals(Object obj) {
        // Password is compared by array content and the other fields with Guava's null-safe
        // Objects.equal; version, roles, connections and the name list are not compared.
        if (obj instanceof User) {
            final User that = (User) obj;
            // Custom equality check here.
            return Objects.equal(this.username, that.username) && Arrays.equals(this.password, that.password)
                    && Objects.equal(this.name, that.name) && Objects.equal(this.email, that.email)
                    && Objects.equal(this.active, that.active)
                    && Objects.equal(this.creationTimestamp, that.creationTimestamp)
                    && Objects.equal(this.postalCode4, that.postalCode4)
                    && Objects.equal(this.postalCode3, that.postalCode3);
        }
        return false;
    }

    @Override
    public String toString() {
        // Includes the name list through printNickNames, and leaves out password, secret answer
        // and postal codes.
        return MoreObjects.toStringHelper(this).add("username", this.username).add("name", this.name)
                .add("email", this.email).add("active", this.active)
                .add("creationTimestamp", this.creationTimestamp)
                .add("nickname ", this.nameList != null ? this.printNickNames() : "")
                .toString();
    }

    public String printConnections() {
        final StringBuilder sb = new StringBuilder();
        // Joins the toString of each non-null connection with '|', so two connections give
        // "c1|c2"; a null list gives an empty string.
        if (this.connections != null) Joiner.on('|').skipNulls().appendTo(sb, this.connections);
        return sb.toString();
    }

    public String printNickNames() {
        final StringBuilder sb = new StringBuilder();
        sb.append("");
        // Each entry is followed by " | ", so [a, b] yields "a | b | ".
        if (this.nameList != null) this.nameList.forEach(e -> sb.append(e + " | "));
        return sb.toString();
    }

    public String printRolesDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        // Each description is followed by " , "; a null role list gives an empty string.
        if (this.roles != null) this.roles.forEach(r -> sb.append(r.getDescription() + " , "));
        return sb.toString();
    }

    /**
     * Encrypts certain fields
     */
    public void encrypt() {
        // Reads the current field values as plain text, so it should be called once, on
        // unencrypted values. The name goes through setEncryptedName, which rebuilds the encrypted
        // name list. The email is encrypted here without lower-casing, unlike setEncryptedEmail.
        this.username = CipherUtils.encrypt(this.username);
        this.setEncryptedName(this.name);
        this.email = CipherUtils.encrypt(this.email);
    }

    private List<String> splitName(String name) {
        // Null or empty input gives a new empty list. Otherwise, splitting on one space keeps
        // inner empty parts, so "a  b" with two spaces gives [a, , b].
        if (name == null || name.isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.asList(name.split(" "));

    }

    public boolean isAdminConfigurer() {
        // Exact, case-sensitive match on the role name "ADMIN", so a role named "ADMIN2" does not
        // count here; roles must be non-null.
        for (Role role : this.getRoles()) {
            if (role.getName().equals("ADMIN")) return true;
        }
        return false;
    }

    public boolean isAdminStatistics() {
        // Matches only the role name "ADMIN2"; a user holding both roles passes both checks.
        for (Role role : this.getRoles()) {
            if (role.getName().equals("ADMIN2")) return true;
        }
        return false;
    }
}
