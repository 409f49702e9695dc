/*
 * Holds one alert filled by Gson, which matches fields to JSON keys by name, so a renamed field
 * would stay empty. The getters hand back the raw values; only getFormattedFillDate converts,
 * through MyUtils.dateToString. Being Serializable, an alert can be put in a Bundle.
 */
package app.pelnozo.com.fuelwareproject2.model;

import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import java.io.Serializable;

/**
 * A fueling alert as the server sends it.
 */
public class AlertModel implements Serializable {
    /**
     * A wrapper type, so id is null when the reply leaves it out.
     */
    private Integer id;
    private String vehicle_number;
    private String driver_name;
    private String driver_mobile;
    private String product;
    private String fill_type;
    private String fill_date;
    private String filling_interval;
    private String amount;
    private String litre;
    private String remaining_days;
    /**
     * A primitive, so a missing key reads as false.
     */
    private boolean is_editable;

    public Integer getId() {
        return id;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public String getProduct() {
        return product;
    }

    /**
     * The fuel is the alert's product.
     */
    public String getFuelType() {
        // Reads the same field as getProduct.
        return product;
    }

    public String getFill_type() {
        return fill_type;
    }

    /**
     * The fill date as the server writes it, "yyyy-MM-dd".
     */
    public String getFill_date() {
        return fill_date;
    }

    /**
     * The fill date shown as "dd, MMM yy".
     */
    public String getFormattedFillDate() {
        // Gives "" when fill_date is null or not in the server pattern, since dateToString
        // swallows the parse error.
        return MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, fill_date);
    }

    public String getFilling_interval() {
        return filling_interval;
    }

    public String getAmount() {
        return amount;
    }

    public String getLitre() {
        return litre;
    }

    public String getRemaining_days() {
        return remaining_days;
    }

    public boolean is_editable() {
        return is_editable;
    }
}
