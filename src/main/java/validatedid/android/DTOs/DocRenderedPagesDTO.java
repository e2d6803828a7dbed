/*
 * Holds one batch of rendered page strings plus next-page and page-count integers.
 */
package validatedid.android.DTOs;

public class DocRenderedPagesDTO {
    public String[] DocPageRendered;
    public int NextPage;
    public int NumberOfPages;
}
