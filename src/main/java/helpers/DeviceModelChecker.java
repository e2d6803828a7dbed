/*
 * Reports whether the device model name starts with any entry in knownModels, and exposes a fixed
 * version number.
 */
package helpers;

import android.os.Build;

public class DeviceModelChecker
{
	private static final String[] knownModels = {
		"SM-T713"
	};

	public static boolean isKnownModel()
	{
		String modelo = Build.MODEL;
		for (int i = 0 ; i < knownModels.length ; i++)
		{
			// Uses a prefix match, so "SM-T713" and any model name that begins with it both count.
			if (modelo.startsWith(knownModels[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	private static final int DEVICE_MODEL_VERSION = 2;

	public static int getVersion()
	{
		return DEVICE_MODEL_VERSION;
	}
}
