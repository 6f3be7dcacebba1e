/*
 * Holds the single version number read from the update endpoint's JSON body; Gson instantiates it
 * through the empty constructor.
 */
package pt.vellavia.api.config;

public class VersionRepresentation {

    private Long version;

    public VersionRepresentation(Long version) {
        this.version = version;
    }

    public VersionRepresentation() {
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
