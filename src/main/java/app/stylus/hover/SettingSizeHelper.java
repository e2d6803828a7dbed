package app.stylus.hover;

/**
 * Size options of the setting view; only held by the setting controller.
 */
public class SettingSizeHelper {
}
