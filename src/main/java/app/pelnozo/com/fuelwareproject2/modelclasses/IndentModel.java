/*
 * One class serves both directions: Gson fills it from the server's reply, and the setters rebuild
 * it for a request. In a request only the fields set through setters and the public fields matter;
 * the rest stay null and are dropped. Callers read is_editable through is_editable(), which folds
 * a missing value into false.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import java.io.Serializable;

/**
 * An indent as the server sends it, and the body that raises or updates one. In a request,
 * vehicle, driver and product carry ids; in a response, driver and product carry names and the
 * ids come in vehicle_id, driver_id and product_id. is_editable is sent only once it is set.
 */
public class IndentModel implements Serializable {
    /**
     * The id is text here, unlike AlertModel's Integer id.
     */
    private String id;
    private String indent_number;
    private String vehicle;
    private String vehicle_number;
    private String vehicle_id;
    private String driver;
    private String driver_id;
    private String driver_mobile;
    private String product;
    private String product_id;
    private String fill_type;
    private String fill_date;
    private String date_of_indent;
    private String amount;
    private String litre;
    private String old_litre_amount;
    private String status;
    private String snap_bill_url;
    /**
     * Boxed so that a request built without set_editable leaves the key out.
     */
    private Boolean is_editable;

    /**
     * These public fields have no accessors. show_edit and error_status are primitives, so unlike
     * the boxed fields they are always written when the object is sent, as false and 0 by default.
     */
    public boolean show_edit;
    public int error_status;
    public String error_message;
    public String current_mileage;
    public String mileage;
    public String price;

    public String getId() {
        return id;
    }

    public String getIndent_number() {
        return indent_number;
    }

    /**
     * Write-only: the request's vehicle id goes here, while getVehicle_id reads the separate
     * vehicle_id field of a reply.
     */
    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVehicle_id() {
        return vehicle_id;
    }

    public String getDriver() {
        return driver;
    }

    /**
     * The same field holds an id when sending and a name when received, so a received object must
     * have it set again before it is sent.
     */
    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public void setDriver_mobile(String driver_mobile) {
        this.driver_mobile = driver_mobile;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getFill_type() {
        return fill_type;
    }

    public void setFill_type(String fill_type) {
        this.fill_type = fill_type;
    }

    /**
     * The fill date as the server writes it, "yyyy-MM-dd".
     */
    public String getFill_date() {
        return fill_date;
    }

    public void setFill_date(String fill_date) {
        this.fill_date = fill_date;
    }

    /**
     * The fill date shown as "dd, MMM yy".
     */
    public String getFormattedFillDate() {
        // A null or unparsable fill_date gives "".
        return MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, fill_date);
    }

    public String getDate_of_indent() {
        return date_of_indent;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLitre() {
        return litre;
    }

    public void setLitre(String litre) {
        this.litre = litre;
    }

    public String getOld_litre_amount() {
        return old_litre_amount;
    }

    public String getStatus() {
        return status;
    }

    public String getSnap_bill_url() {
        return snap_bill_url;
    }

    public boolean is_editable() {
        // Null, meaning neither the reply nor a setter gave a value, counts as false.
        return is_editable != null && is_editable;
    }

    public void set_editable(boolean is_editable) {
        this.is_editable = is_editable;
    }
}
