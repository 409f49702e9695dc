/*
 * Public-field holder for an outlet's id, texts and map coordinates.
 */
package app.pelnozo.com.fuelwareproject2.model;

public class MapOutlet {
    public int id;
    public String name;
    public String address;
    public String action;
    public String omc;
    public double latitude;
    public double longitude;
}
