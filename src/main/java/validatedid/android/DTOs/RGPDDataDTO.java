/*
 * Holds a data-protection notice: title, body and a list of key/value fields.
 */
package validatedid.android.DTOs;

import java.io.Serializable;
import java.util.List;

public class RGPDDataDTO implements Serializable {
    public String Tittle;
    public String Body;
    public List<RGPDFields> Fields;
}
