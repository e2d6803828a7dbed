/*
 * Plain data holder for a form condition: an id and an integer result.
 */
package validatedid.android.DTOs.Forms;

public class FormConditionDTO
{
    public String Id;
    public int Result;
}
