/*
 * Holds one run flag: whether to send all pending signatures.
 */
package validatedid.android.DTOs;

public class RunSettigns {
    public boolean SendAllPendingSignatures;
}
