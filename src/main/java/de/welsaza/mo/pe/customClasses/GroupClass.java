/*
 * Immutable holder for a group's ID, name and three Boolean flags, all set once by the constructor
 * and exposed only through getters.
 */
package de.welsaza.mo.pe.customClasses;

public class GroupClass {

    private String id;
    private String name;
    /**
     * Boxed Booleans may hold null; the getters return them as given, so unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean isLocationShared;
    private Boolean isRequirPass;
    private Boolean isAdmin;

    public GroupClass(String ID,
                      String Name,
                      Boolean IsLocationShared,
                      Boolean IsRequirPassword,
                      Boolean IsAdmin){

        this.id = ID;
        this.name = Name;
        this.isLocationShared = IsLocationShared;
        this.isRequirPass = IsRequirPassword;
        this.isAdmin = IsAdmin;
    }

    public Boolean IsAdmin(){return this.isAdmin;}

    public Boolean IsLocationShared(){return this.isLocationShared;}

    public Boolean IsRequirPassword(){return this.isRequirPass;}

    public String getName(){return this.name;}

    public String getID(){return this.id;}
}
