package app.fill;

/**
 * The SettingTextInfo class holds the text settings; the canvas only keeps and hands it on.
 */
public class SettingTextInfo {
}
