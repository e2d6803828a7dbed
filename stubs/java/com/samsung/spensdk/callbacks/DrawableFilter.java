// Stand-in for the Samsung S-Pen SDK icon filter, which cannot be had here: only the members the app's files use.
package com.samsung.spensdk.callbacks;

import android.graphics.drawable.Drawable;
import app.fill.FillSettings;
import app.fill.SettingTextInfo;
import app.fill.StrokeInfo;

public interface DrawableFilter {
    Drawable apply(Drawable drawable);

    Drawable applyStyle(FillSettings fillSettings, Drawable drawable);

    Drawable applyOverlay(SettingTextInfo textInfo, Drawable drawable);

    Drawable applyEffect(StrokeInfo strokeInfo, Drawable drawable);
}
