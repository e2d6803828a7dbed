/*
 * Says whether to display disclaimers and lists the disclaimer type names.
 */
package validatedid.android.DTOs;

import java.util.List;

public class DisclaimerInfoDTO {
    public boolean Display;
    public List<String> DisclaimerTypes;
}
