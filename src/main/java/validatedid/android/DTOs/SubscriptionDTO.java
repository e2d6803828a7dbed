/*
 * Holds a subscription's name and its password string.
 */
package validatedid.android.DTOs;

public class SubscriptionDTO {
    public String SubscriptionName;
    public String SubscriptionPass;
}
