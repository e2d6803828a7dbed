/*
 * Holds enrollment description, code, environment and language as strings.
 */
package validatedid.android.DTOs;

public class ViDSignerLocalEnrollDTO {
    public String EnrollmentDescription;
    public String EnrollmentCode;
    public String Environment;
    public String Language;

}
