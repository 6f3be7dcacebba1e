/*
 * Holds the v2 characterization result that Gson fills from the server's JSON object: a numeric
 * coverage type and the list of characterization values.
 */
package pt.vellavia.api.connection;

import java.util.List;

import pt.vellavia.model.connection.CharacterizationEmun;

public class CharacterizationResponse {
    public int coverageType;
    /**
     * Gson matches JSON keys to field names, so the key must be characterizationEnums even though
     * the constructor parameter is spelled differently.
     */
    public List<CharacterizationEmun> characterizationEnums;


    public CharacterizationResponse(int coverageType, List<CharacterizationEmun> characterizationEmuns) {
        this.coverageType = coverageType;
        this.characterizationEnums = characterizationEmuns;
    }

    public int getCoverageType() {
        return coverageType;
    }

    public void setCoverageType(int coverageType) {
        this.coverageType = coverageType;
    }

    public List<CharacterizationEmun> getCharacterizationEnums() {
        return characterizationEnums;
    }

    public void setCharacterizationEnums(List<CharacterizationEmun> characterizationEnums) {
        this.characterizationEnums = characterizationEnums;
    }
}
