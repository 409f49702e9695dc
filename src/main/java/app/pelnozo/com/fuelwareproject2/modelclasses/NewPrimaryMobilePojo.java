/*
 * The three setters fill the body. otp is an Integer, so it goes out as a JSON number, and unset
 * fields stay null and are left out.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

/**
 * Request body for a new primary mobile number: the number alone asks for an OTP; with the OTP
 * and the token from that step it makes the change.
 */
public class NewPrimaryMobilePojo {
    private String mobile;
    private Integer otp;
    private String token;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOtp(Integer otp) {
        this.otp = otp;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
