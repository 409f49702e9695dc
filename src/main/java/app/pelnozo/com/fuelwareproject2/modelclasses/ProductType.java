/*
 * Read-only and filled from JSON. price stays text, which MyUtils.parseFloat turns into 0 if it is
 * blank or not numeric.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

/**
 * A product an outlet sells, with its price.
 */
public class ProductType {
    private int id;
    private String product;
    private String price;

    public int getId() {
        return id;
    }

    public String getProduct() {
        return product;
    }

    public String getPrice() {
        return price;
    }
}
