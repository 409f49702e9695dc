/*
 * Vehicle record read from JSON through Gson names such as vehicle_number and tank_capacity, and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor move
 * the same eight fields in the same order: id first, then the seven strings. The two must change
 * together. Apart from id, every value is kept as a string, including tank capacity and mileage.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Vehicle implements Parcelable {

    String brand;
    String product;
    int id;

    public String getBrand() {
        return brand;
    }

    public String getProduct() {
        return product;
    }
    public int getId() {
        return id;
    }

    @SerializedName("vehicle_number")
    String vehiclenumber;
    @SerializedName("vehicle_type")
    String vehicletype;
    @SerializedName("vehicle_model")
    String vehiclemodel;
    @SerializedName("tank_capacity")
    String tankcapacity;


    public String getMileage() {
        return mileage;
    }

    String mileage;

    public String getVehiclenumber() {
        return vehiclenumber;
    }

    public String getVehicletype() {
        return vehicletype;
    }


    public String getVehiclemodel() {
        return vehiclemodel;
    }

    public String getTankcapacity() {
        return tankcapacity;
    }

    /**
     * Leaves every field at its default until the setters run.
     */
    public Vehicle() {
    }
    /**
     * Takes a boxed Integer and unboxes it into the int field; passing null throws
     * NullPointerException.
     */
    public void setId(Integer id) {
        this.id = id;
    }
    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setVehiclenumber(String vehiclenumber) {
        this.vehiclenumber = vehiclenumber;
    }

    public void setVehicletype(String vehicletype) {
        this.vehicletype = vehicletype;
    }

    public void setVehiclemodel(String vehiclemodel) {
        this.vehiclemodel = vehiclemodel;
    }

    public void setTankcapacity(String tankcapacity) {
        this.tankcapacity = tankcapacity;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }


    /**
     * Reads in exactly the order writeToParcel writes. If one side were reordered, every later
     * field would shift; for example, brand would receive product's text.
     */
    public Vehicle(Parcel in) {
        id =in.readInt();
        brand = in.readString();
        product = in.readString();
        vehiclenumber = in.readString();
        vehicletype = in.readString();
        vehiclemodel = in.readString();
        tankcapacity = in.readString();
        mileage = in.readString();
    }

    /**
     * Android uses this to rebuild Vehicle objects and arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    /**
     * Zero, since no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(brand);
        dest.writeString(product);
        dest.writeString(vehiclenumber);
        dest.writeString(vehicletype);
        dest.writeString(vehiclemodel);
        dest.writeString(tankcapacity);
        dest.writeString(mileage);
    }

}
