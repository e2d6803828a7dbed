/*
 * Holds one subscription setting: whether geolocation is on.
 */
package validatedid.android.DTOs;

public class SubscriptionConfigurationDTO {
    public boolean Geolocation;
}
