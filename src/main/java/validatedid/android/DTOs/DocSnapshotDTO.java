/*
 * Wraps a single document snapshot string, DocSnapshot, in its own object.
 */
package validatedid.android.DTOs;

public class DocSnapshotDTO {
    public String DocSnapshot;
}
