/*
 * Returns a per-install device id kept in preferences, and creates and saves a random UUID the
 * first time none is stored.
 */
package helpers;

import android.app.Activity;

import app.util.PreferencesHelper;

import java.util.UUID;

public class DeviceIdProvider
{
	private static String generateUuid(Activity activity)
	{
		UUID uuid = UUID.randomUUID();    
		String randomUUIDString = uuid.toString();
		return randomUUIDString;
	}

	public static String getOrCreateDeviceId(Activity activity)
	{
		String deviceId = PreferencesHelper.getDeviceId(activity);
		boolean changed = false;

		// Null and empty values both count as missing and get a fresh id.
		if (deviceId == null || deviceId.isEmpty() || deviceId.equals(""))
		{
			deviceId = generateUuid(activity);
			changed = true;
		}

		if (changed)
		{
			PreferencesHelper.setDeviceId(activity, deviceId);
		}
		
		return deviceId;
	}

}
