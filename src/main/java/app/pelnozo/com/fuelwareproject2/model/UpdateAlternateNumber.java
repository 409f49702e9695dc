/*
 * Pairs a contact string with an OTP, both set by the constructor and without accessors.
 */
package app.pelnozo.com.fuelwareproject2.model;

public class UpdateAlternateNumber {
    String contact;
    String otp;
    public UpdateAlternateNumber(String contact,String otp) {
        this.contact = contact;
        this.otp = otp;
    }
}
