/*
 * Declares five methods that each take a Drawable and return a Drawable; three overloads of a also
 * take fill, stroke or text settings.
 */
package com.samsung.spensdk.a;

import android.graphics.drawable.Drawable;
import app.fill.FillSettings;
import app.fill.StrokeInfo;
import app.fill.SettingTextInfo;

public interface c_2 {
    Drawable a(FillSettings fillSettings, Drawable drawable);
    Drawable a(Drawable drawable);
    Drawable a(StrokeInfo strokeInfo, Drawable drawable);
    Drawable a(SettingTextInfo settingTextInfo, Drawable drawable);
    Drawable b(Drawable drawable);
}
