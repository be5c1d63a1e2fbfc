/*
 * Plain holder for one group member's name, image URL, two flags and user id.
 */
package de.welsaza.mo.pe.customClasses;

public class GroupMemberClass {

    public String MemberName;
    public String ImageURL;
    public Boolean IsAdmin;
    public Boolean IsLocationShared;
    public int UserId;
}
