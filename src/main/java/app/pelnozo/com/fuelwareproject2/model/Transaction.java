/*
 * Holds one statement row filled from JSON by Gson. Every value stays text, amount and balance
 * included. The date is converted only when shown, through getFormattedFillDate.
 */
package app.pelnozo.com.fuelwareproject2.model;

import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import java.io.Serializable;

/**
 * One account statement row. type is "credit" or "debit"; balance reads like "Dr 1,500.00" or
 * "Cr 200.00"; date is "yyyy-MM-dd".
 */
public class Transaction implements Serializable {
    private String type;
    private String amount;
    private String balance;
    private String receipt_number;
    private String indent_number;
    private String vehicle_number;
    private String date;
    private String driver;
    private String product;
    /**
     * Of these public fields only snap_bill_url has a getter, so callers read and write the others
     * directly.
     */
    public String indent_type;
    public String snap_bill_url;
    public String remark;

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getReceipt_number() {
        return receipt_number;
    }

    public String getIndentNum() {
        return indent_number;
    }

    public String getVehicleNum() {
        return vehicle_number;
    }

    /**
     * The date shown as "dd, MMM yy".
     */
    public String getFormattedFillDate() {
        // An empty, missing or differently patterned date gives "" rather than an exception.
        return MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, date);
    }

    public String getDriver() {
        return driver;
    }

    public String getProduct() {
        return product;
    }

    /**
     * Same value as the public field snap_bill_url.
     */
    public String getSnap_bill_url() {
        return snap_bill_url;
    }
}
