/*
 * Holds one OTP that Gson writes under the key otp; it can be set but not read back.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyActionOtpPojo {
    @Expose
    @SerializedName("otp")
    private String otp;


    public void setOtp(String otp) {
        this.otp = otp;
    }
}
