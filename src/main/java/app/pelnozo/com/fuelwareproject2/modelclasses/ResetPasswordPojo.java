package app.pelnozo.com.fuelwareproject2.modelclasses;

/**
 * Request body of FuelwareAPI's forgot-password endpoints, which no screen calls.
 */
public class ResetPasswordPojo {
}
