/*
 * Describes a user notice: name, int type, page, position, width and its content.
 */
package validatedid.android.DTOs;

import com.google.gson.JsonElement;

public class UserNoticeDTO {
    public String UserNoticeName;
    public int UserNoticeType;
    public int Page;
    public int PosX;
    public int PosY;
    public int SizeX;
    /**
     * Kept as a raw Gson JsonElement rather than a fixed class, so it can hold any JSON shape.
     */
    public JsonElement UserNoticeObject;
}
