/*
 * Holds per-field properties for name, ID number and ID type, plus the allowed ID types.
 */
package validatedid.android.DTOs;

import java.util.List;

public class SignerData {
    public SignerDataPropertiesDTO SignerNameProperties;
    public SignerDataPropertiesDTO NumberIdProperties;
    public SignerDataPropertiesDTO TypeOfIdProperties;
    /**
     * The allowed ID type names, as plain strings.
     */
    public List<String> TypeOfIdsAllowed;
}
