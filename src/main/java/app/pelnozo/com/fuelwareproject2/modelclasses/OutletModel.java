/*
 * Holds an outlet filled from JSON. toCamelCase rewrites the stored name in place, so every later
 * getName returns the title-cased form.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

/**
 * An outlet the customer is connected to. type is "e-indent" or "manual".
 */
public class OutletModel {
    private int id;
    private String name;
    private String type;
    public String subscription_type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    /**
     * Puts the name in title case.
     */
    public void toCamelCase() {
        // A null name becomes "", and a second call changes nothing more.
        name = MyUtils.toTitleCase(name);
    }
}
