/*
 * The same object carries both steps of registration: the profile fields are set, type chooses the
 * step, and otp is added only for the second. Every field is a string, and only the ones set reach
 * the JSON, since Gson drops nulls.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

/**
 * Request body of the customer registration. type is "validate" (asks for an OTP) or "save"
 * (sends the OTP and registers).
 */
public class RegisterCCPojo {
    private String business;
    private String first_name;
    private String last_name;
    private String mobile;
    private String contact;
    private String aadhaar;
    private String email;
    private String pan;
    private String gst;
    private String uin;
    private String address;
    private String pincode;
    private String type;
    /**
     * Stays null in the validate step, so no otp key is sent then.
     */
    private String otp;

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * The only getter, so mobile is the one value that can be read back from a filled body.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
