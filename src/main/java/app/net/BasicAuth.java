package app.net;

import android.app.Activity;
import android.util.Base64;

import helpers.DeviceIdProvider;

/**
 * Basic Authentication header builder.
 *
 * Produces the HTTP "Authorization: Basic" header value. The username is the
 * device id (from {@link DeviceIdProvider}) and the password is left empty.
 */
public class BasicAuth {

  /**
   * Build the value to use in the "Authorization" HTTP header.
   *
   * The raw credentials string "<device-id>:" is Base64 encoded with the NO_WRAP
   * flag (single line, no line breaks) and prefixed with the "Basic " scheme.
   *
   * @param activity the current activity, used to resolve the device id.
   * @return the complete header value.
   */
  public static String basicAuthHeader(Activity activity) {
    // The colon stays even with an empty password, as the Basic scheme joins user and password
    // with it. For example, id "abc" gives "abc:", encoded "YWJjOg==", so the result is "Basic
    // YWJjOg==".
    String deviceId = DeviceIdProvider.getOrCreateDeviceId(activity);

    String credentials = deviceId + ":";
    String base64Credentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    return "Basic " + base64Credentials;
  }

}
