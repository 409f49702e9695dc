/*
 * Serializable holder for a driver's names, mobile number, licence number and id. full_name is
 * stored on its own and is not built from the first and last names. The name setters trim on
 * write, while getMobile trims on read.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

import java.io.Serializable;

public class DriverModel implements Serializable {
    private String full_name;

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    private String first_name;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    private String mobile;
    private String last_name;
    private String licence_number;

    /**
     * Trims on write, as setLast_name does; a null argument throws NullPointerException.
     */
    public void setFirst_name(String first_name) {
        this.first_name = first_name.trim();
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name.trim();
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLicence_number(String licence_number) {
        this.licence_number = licence_number;
    }

    /**
     * Trims on read, so setMobile may store untrimmed text; a null mobile throws
     * NullPointerException here.
     */
    public String getMobile() {
        return mobile.trim();
    }

    public String getLicence_number() {
        return licence_number;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
