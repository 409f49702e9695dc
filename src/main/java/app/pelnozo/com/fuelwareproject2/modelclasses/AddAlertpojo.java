/*
 * Filled through setters and sent as a JSON body; it has no getters, so it only travels out. Any
 * field left unset stays null, and Gson's default settings leave it out of the JSON.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

/**
 * Request body that creates or updates a fueling alert. vehicle, driver and product carry ids.
 * is_editable is sent only once it is set.
 */
public class AddAlertpojo {
    private String vehicle;
    private String driver;
    private String product;
    private String fill_date;
    private String filling_interval;
    private String fill_type;
    private String amount;
    private String litre;
    /**
     * A Boolean rather than boolean so that it can stay null until set_editable is called.
     */
    private Boolean is_editable;

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setFill_date(String fill_date) {
        this.fill_date = fill_date;
    }

    public void setFilling_interval(String filling_interval) {
        this.filling_interval = filling_interval;
    }

    public void setFill_type(String fill_type) {
        this.fill_type = fill_type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setLitre(String litre) {
        this.litre = litre;
    }

    /**
     * Boxes the primitive into the Boolean field.
     */
    public void set_editable(boolean is_editable) {
        this.is_editable = is_editable;
    }
}
