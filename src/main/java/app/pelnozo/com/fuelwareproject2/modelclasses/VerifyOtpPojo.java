package app.pelnozo.com.fuelwareproject2.modelclasses;

/**
 * Request body of FuelwareAPI's verifyotp endpoint, which no screen calls.
 */
public class VerifyOtpPojo {
}
