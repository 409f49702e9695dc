/*
 * Two setters fill the body. A field never set stays null and Gson leaves it out, so the first
 * step sends the email alone.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

/**
 * Request body for a new email address: the address alone asks for an OTP; with the OTP it makes
 * the change.
 */
public class EditEmailPojo {
    private String email;
    private String otp;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
