/*
 * JPA entity for a one-time token string that is also its own primary key. Each token is owned by
 * a User and carries a list of cookie strings, stored in the TOKEN_COOKIE table and joined on the
 * token column. The full constructor stamps the creation time, isSameOwner checks ownership by
 * username, and toString renders the cookies inline.
 */
package pt.vellavia.model.user;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "ONE_TIME_TOKEN")
public class OtToken implements Serializable {

    @Id
    @Column(length = 255)
    private String token;

    /**
     * Loaded eagerly with the token; the list given to the constructor or setter is stored as
     * given.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "TOKEN_COOKIE", joinColumns = {@JoinColumn(name = "token")})
    @Column(name = "cookieList")
    private List<String> cookies;

    private Long createdAt;

    @ManyToOne(fetch = FetchType.EAGER)
    private User owner;

    public OtToken() { }

    public OtToken(final String token, final User owner, final List<String> cookies) {
        this.token = token;
        this.owner = owner;
        this.cookies = cookies;
        // Epoch milliseconds at construction; the no-argument constructor leaves createdAt null.
        this.createdAt = System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public List<String> getCookies() {
        return cookies;
    }

    public void setCookies(List<String> cookies) {
        this.cookies = cookies;
    }

    /**
     * Case-insensitive username match, so an owner named "admin" matches "ADMIN"; returns false
     * when there is no owner.
     */
    public boolean isSameOwner(String username) {
        if (this.owner == null) return false;
        return owner.getUsername().equalsIgnoreCase(username);
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        StringBuilder cookiesText = new StringBuilder();
        // Each cookie gets a leading semicolon, so [a, b] renders as ";a;b" and a null list
        // renders as an empty string.
        if (this.cookies != null) this.cookies.forEach(s -> cookiesText.append(";").append(s));
        return "OtToken{" +
                "token='" + token + '\'' +
                ", cookies=" + cookiesText +
                ", createdAt=" + createdAt +
                ", owner=" + owner +
                '}';
    }
}
