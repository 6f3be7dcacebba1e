/*
 * Builds a read-only snapshot of a User at one of four detail levels, chosen by which static
 * factory is called. Each factory reads the User's getters and passes them to one of three private
 * constructors. The admin and dev flags come from the caller, not from the User. Connections
 * become ConnectionDTO objects, with deleted ones dropped. Fields a factory does not pass stay
 * null or false, and after construction only dev can change, through setDev.
 */
package pt.vellavia.api.user.dto;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import pt.vellavia.api.connection.dto.ConnectionDTO;
import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.user.AdminAuthStatus;
import pt.vellavia.model.user.User;

public class UserDTO {
    private String username;
    private String name;
    private String email;
    private String secondaryEmail;
    private String secretQuestion;
    private String secretAnswer;
    private boolean active;
    private boolean admin;
    private boolean dev;
    private boolean adminConf;
    private boolean adminStats;
    private Long creationTimestamp;
    private Long postalCode4;
    private Long postalCode3;
    private List<ConnectionDTO> connections;
    private Long ppAcceptedAt;
    private AdminAuthStatus adminAuthStatus;
    /**
     * Marked transient, so Java serialization skips it, and final, so every constructor must
     * assign it; that is why the three-argument constructor sets it to null.
     */
    public final transient String rolesDescription;


    /**
     * Used by the without- and with-connections factories. It forces secondaryEmail and both
     * secret fields to null, and ppAcceptedAt keeps its default null.
     */
    private UserDTO(String username, String name, String email, boolean active, boolean admin, boolean dev, Long creationTimestamp, Long postalCode4, Long postalCode3, List<Connection> connections, AdminAuthStatus adminAuthStatus, boolean adminConf, boolean adminStats, String rolesDescription) {
        this.username = username;
        this.name = name;
        this.email = email;
        this.secondaryEmail = null;
        this.secretAnswer = null;
        this.secretQuestion = null;
        this.active = active;
        this.admin = admin;
        this.dev = dev;
        this.creationTimestamp = creationTimestamp;
        this.postalCode3 = postalCode3;
        this.postalCode4 = postalCode4;
        this.connections = buildUserConnectionsDTO(connections);
        this.adminAuthStatus = adminAuthStatus;
        this.adminConf = adminConf;
        this.adminStats = adminStats;
        this.rolesDescription = rolesDescription;
    }

    /**
     * Full constructor, called only by createFromUserWithAllDetails, which always passes null as
     * secretAnswer.
     */
    private UserDTO(String username, String name, String email, String secondaryEmail, String secretQuestion, String secretAnswer, boolean active, boolean admin, boolean dev, Long creationTimestamp, Long postalCode4, Long postalCode3, List<Connection> connections, Long ppAcceptedAt, AdminAuthStatus adminAuthStatus, boolean adminConf, boolean adminStats, String rolesDescription) {
        this.username = username;
        this.name = name;
        this.email = email;
        this.secondaryEmail = secondaryEmail;
        this.secretAnswer = secretAnswer;
        this.secretQuestion = secretQuestion;
        this.active = active;
        this.admin = admin;
        this.dev = dev;
        this.creationTimestamp = creationTimestamp;
        this.postalCode3 = postalCode3;
        this.postalCode4 = postalCode4;
        this.connections = buildUserConnectionsDTO(connections);
        this.ppAcceptedAt = ppAcceptedAt;
        this.adminAuthStatus = adminAuthStatus;
        this.adminConf = adminConf;
        this.adminStats = adminStats;
        this.rolesDescription = rolesDescription;
    }

    /**
     * Minimal form: only email, creation time and the active flag are set. Username, name,
     * connections and the other object fields stay null, and the role flags stay false.
     */
    private UserDTO(String email, Long creationTimestamp, boolean active) {
        this.email = email;
        this.creationTimestamp = creationTimestamp;
        this.active = active;
        this.rolesDescription = null;
    }

    /**
     * Keeps, in list order, each connection whose isDeleted() is false, mapped through
     * ConnectionDTO.createFromConnection. For example, three connections with one deleted give a
     * two-element list. The argument must not be null, since size() is called on it first.
     */
    private List<ConnectionDTO> buildUserConnectionsDTO(List<Connection> connections) {
        List<ConnectionDTO> connDTOs = new ArrayList<>(connections.size());
        for (Connection conn : connections) {
            if (!conn.isDeleted()) {
                connDTOs.add(ConnectionDTO.createFromConnection(conn));
            }
        }
        return connDTOs;
    }

    /**
     * Passes a new empty list, so connections ends up empty rather than null.
     */
    public static UserDTO createFromUserWithoutConnections(User user, boolean isAdmin, boolean isDev){
        return new UserDTO(user.getUsername(), user.getName(), user.getEmail(), user.isActive(), isAdmin, isDev, user.getCreationTimestamp(), user.getPostalCode4(), user.getPostalCode3(), new ArrayList<>(), user.getAdminAuthStatus(), user.isAdminConfigurer(), user.isAdminStatistics(), user.printRolesDescription());
    }

    public static UserDTO createFromUserWithConnections(User user, boolean isAdmin, boolean isDev) {
        return new UserDTO(user.getUsername(), user.getName(), user.getEmail(), user.isActive(), isAdmin, isDev, user.getCreationTimestamp(), user.getPostalCode4(), user.getPostalCode3(), user.getConnections(), user.getAdminAuthStatus(), user.isAdminConfigurer(), user.isAdminStatistics(), user.printRolesDescription());
    }

    /**
     * Adds secondaryEmail, secretQuestion and ppAcceptedAt. The secret answer is never copied, so
     * getSecretAnswer returns null whichever factory built the object.
     */
    public static UserDTO createFromUserWithAllDetails(User user, boolean isAdmin, boolean isDev) {
        return new UserDTO(user.getUsername(), user.getName(), user.getEmail(), user.getSecondaryEmail(), user.getSecretQuestion(), null, user.isActive(), isAdmin, isDev, user.getCreationTimestamp(), user.getPostalCode4(), user.getPostalCode3(), user.getConnections(), user.getPpAcceptedAt(), user.getAdminAuthStatus(), user.isAdminConfigurer(), user.isAdminStatistics(), user.printRolesDescription());
    }

    /**
     * For this variant getConnections returns null, not an empty list.
     */
    public static UserDTO createFromUserWithSpecificDetails(User user) {
        return new UserDTO(user.getEmail(), user.getCreationTimestamp(), user.isActive());
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getSecondaryEmail() {
        return secondaryEmail;
    }

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAdmin() {
        return admin;
    }


    public boolean isDev() {
        return dev;
    }

    /**
     * The only setter, letting a caller change the dev flag after a factory has built the object.
     */
    public void setDev(boolean dev) {
        this.dev = dev;
    }

    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    public List<ConnectionDTO> getConnections() {
        return connections;
    }

    public AdminAuthStatus getAdminAuthStatus() {
        return adminAuthStatus;
    }

    /**
     * Lists only some fields. secretAnswer, the postal codes, the admin sub-flags, ppAcceptedAt,
     * adminAuthStatus and rolesDescription are left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("username", username)
                .add("name", name)
                .add("email", email)
                .add("secondaryEmail", secondaryEmail)
                .add("secret question", secretQuestion)
                .add("active", active)
                .add("admin", admin)
                .add("dev", dev)
                .add("creationTimestamp", creationTimestamp)
                .add("connections", connections)
                .toString();
    }
}
