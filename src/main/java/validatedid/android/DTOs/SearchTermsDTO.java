/*
 * Holds search terms as a string-to-string map.
 */
package validatedid.android.DTOs;

import java.util.HashMap;

public class SearchTermsDTO {
    /**
     * Names three search kinds; nothing in this class ties them to the map's keys.
     */
    public enum SearchTermsType {
        Tag,
        Device,
        SignerId
    }
    public HashMap<String, String> Terms;
}
