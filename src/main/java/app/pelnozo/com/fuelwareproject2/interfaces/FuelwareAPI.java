/*
 * Declares the backend's HTTP endpoints for Retrofit, covering login, OTP and password flows,
 * outlet connection, indents, vehicles, drivers, alerts, account statements and profile changes.
 * Paths are relative, so Retrofit resolves them against its base URL. Query strings written into a
 * path are kept, and any @Query values are appended after them. Methods that return Call give a
 * raw ResponseBody, which the caller must parse and close. Observable methods are meant for
 * CallService, which runs them off the main thread. Several endpoints are declared more than once
 * with different return types, so the same request can be made either way.
 */
package app.pelnozo.com.fuelwareproject2.interfaces;

import app.pelnozo.com.fuelwareproject2.ChangePasswordActivity;
import app.pelnozo.com.fuelwareproject2.EditProfileActivity;
import app.pelnozo.com.fuelwareproject2.SettingsActivity;
import app.pelnozo.com.fuelwareproject2.activities.MapsActivity;
import app.pelnozo.com.fuelwareproject2.model.AlertModel;
import app.pelnozo.com.fuelwareproject2.model.UpdateAlternateNumber;
import app.pelnozo.com.fuelwareproject2.modelclasses.AddAlertpojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.DriverModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.EditEmailPojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.NewPrimaryMobilePojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.ProductType;
import app.pelnozo.com.fuelwareproject2.modelclasses.RegisterCCPojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.ResetPasswordPojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.Vehicle;
import app.pelnozo.com.fuelwareproject2.modelclasses.VerifyActionOtpPojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.VerifyOtpPojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.VersionCheckModel;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FuelwareAPI {

    /*********** User Login Api ***********************/


    @FormUrlEncoded
    @POST("common/login")
    Call<ResponseBody> post_login(@Field("username") String username,
                                  @Field("password") String password,
                                  @Field("device_type") String device_type,
                                  @Field("user_type") String user_type);

    // Get logged in user details.
    @GET("common/user")
    Call<ResponseBody> getUserDetails(@Header("Authorization") String accessToken);

    /**
     * Sends no Authorization header, so it can be called before login. The same ResetPasswordPojo
     * body type is also sent to generate-otp and generate-credit-customer-otp, so changing its
     * fields changes all three requests.
     */
    @POST("common/reset-password")
    Call<ResponseBody> resetpassword(
            @Header("Content-Type") String content_type,
            @Body ResetPasswordPojo resetPasswordPojo);

    /**
     * Unauthenticated and returns a raw body, so the caller must judge success or failure from the
     * response status and the body text.
     */
    @POST("common/verify-otp")
    Call<ResponseBody> verifyotp(
            @Header("Content-Type") String content_type,
            @Body VerifyOtpPojo verifyOtpPojo
    );


    /**
     * Differs from resetpassword only by letter case, yet it hits common/update-password and needs
     * the access token, so keep the two apart when editing. Response<ResponseBody> keeps the
     * status code, which means a rejected change reaches onNext and not onError.
     */
    @POST("common/update-password")
    Observable<Response<ResponseBody>> resetPassword(
            @Header("Authorization") String accessToken,
            @Body ChangePasswordActivity.ResetPasswordModel resetPasswordModel);


    /**
     * Unauthenticated OTP request that reuses ResetPasswordPojo as its body. The caller supplies
     * Content-Type on every call; it is not fixed here.
     */
    @POST("common/generate-otp")
    Call<ResponseBody> generateForgotPasswordOTP(
            @Header("Content-Type") String content_type,
            @Body ResetPasswordPojo resetPasswordPojo);


    //Get outlets on connect outlet.
    @GET("outlet/credit-customer/connect")
    Call<ResponseBody>
    googleMapAPi(@Header("Authorization") String accessToken);


    //Get function of outlet locations.
    @GET("common/coordinate")
    Call<ResponseBody>
    googleMapAPi();

    // Register customer.
    @POST("common/credit-customer-registration")
    Call<ResponseBody> registerCC(
            @Header("Content-Type") String content_type,
            @Body RegisterCCPojo registerCCPojo);


    //Generate customer otp.
    @POST("common/generate-credit-customer-otp")
    Call<ResponseBody> optForCC(
            @Header("Content-Type") String content_type,
            @Body ResetPasswordPojo resetPasswordPojo);

    //Connect or disconnect outlet.
    @POST("outlet/credit-customer/connect")
    Call<ResponseBody> connectDisconnectOutlet(
            @Header("Authorization") String accessToken,
            @Body MapsActivity.ConnectOutletModel connectOutletModel);


    //Delete snap bill image of indent.
    @DELETE("outlet/cashier/credit-customer/e-indent/{id}/snap-bill")
    Call<ResponseBody> deleteSnapImage(
            @Header("Authorization") String accessToken,
            @Path("id") String id);


    // Get vehicles.
    @GET("vehicle")
    Call<ResponseBody> getAllVehicle(@Header("Authorization") String accessToken);



    /**
     * The raw ResponseClass gives the converter no type for the wrapper's generic contents, so
     * callers receive them untyped and must cast. The explicit Content-Type overrides the
     * converter's media type for the CallTypeModel body. Passing null omits the header and keeps
     * the converter's value.
     */
    @POST("outlet/credit-customer/setting/call-type")
    Observable<ResponseClass> setCallType(
            @Header("Authorization") String accessToken,
            @Header("Content-Type") String content_type,
            @Body SettingsActivity.CallTypeModel callTypeModel);

    //Get indent details.
    @GET("indent?status=pending")
    Call<ResponseBody> getPendingindents(@Header("Authorization") String accessToken);


    //Get indent details.
    @GET("indent?status=pending")
    Observable<ResponseClass<List<IndentModel>>> getPendingindentsList(@Header("Authorization") String accessToken);

    //Get indent details.
    @GET("indent?status=all")
    Observable<ResponseClass<List<IndentModel>>> getFilledindents(@Header("Authorization") String accessToken);


    //Save indent details.
    @POST("indent")
    Call<ResponseBody> saveindentdetail(
            @Header("Authorization") String accessToken,
            @Header("Content-Type") String content_type,
            @Body IndentModel indentModel);


    //it updates changes made in indent.
    @PUT("outlet/credit-customer/{outletId}/indent/{id}")
    Call<ResponseBody> updateindentdetails(
            @Header("Authorization") String accessToken,
            @Header("Content-Type") String content_type,
            @Body IndentModel indentModel,
            @Path("outletId") String outletId,
            @Path("id") String id);

    //Get all settings.
    @GET("outlet/credit-customer/setting")
    Observable<ResponseClass>
    getAllSettings(@Header("Authorization") String accessToken);

    //Delete indent.
    @DELETE("indent/{id}")
    Call<ResponseBody>
    deleteIndent(@Header("Authorization") String accessToken, @Path("id") Integer id);


    /**
     * Same request as deleteIndent but emitted through RxJava, so it can go through CallService,
     * and a failing status arrives in onError. The id is boxed. A null id makes Retrofit fail
     * while building the request, so nothing is sent and the call reports an error instead.
     */
    @DELETE("indent/{id}")
    Observable<ResponseClass>
    deleteIndentNew(@Header("Authorization") String accessToken, @Path("id") Integer id);

    //Save vehicle.
    @POST("vehicle")
    Call<ResponseBody>
    saveVehicle(
            @Header("Authorization") String accessToken,
            @Header("Content-Type") String content_type,
            @Body Vehicle vehicle);

    //Check for new app version.

    @POST("common/android-version")
    Call<ResponseBody>
    checkForNewVersion(
            @Header("Authorization") String accessToken,
            @Body VersionCheckModel checkModel);


    //get driver list
    @GET("outlet/credit-customer/driver")
    Call<ResponseBody>
    getAllDrivers(@Header("Authorization") String accessToken);


    //get driver list
    @GET("outlet/credit-customer/driver")
    Call<ResponseClass<List<DriverModel>>>
    getAllDriversNew1(@Header("Authorization") String accessToken);

    //get driver list
    @GET("outlet/credit-customer/driver")
    Observable<ResponseClass<List<DriverModel>>>
    getAllDriversNew(@Header("Authorization") String accessToken);



    // create driver
    @POST("outlet/credit-customer/driver")
    Call<ResponseBody>
    createDriver(
            @Header("Authorization") String accessToken,
            @Header("Content-Type") String content_type,
            @Body DriverModel driverModel);

    /**
     * Takes the driver id as an Integer, while editDriver takes it as a String for the same path.
     * Both become the same path segment: 12 and "12" each give outlet/credit-customer/driver/12.
     */
    @DELETE("outlet/credit-customer/driver/{id}")
    Observable<ResponseClass>
    deleteDriver(@Header("Authorization") String accessToken, @Path("id") Integer driverId);

    //Get driver
    @GET("outlet/credit-customer/driver/{id}")
    Call<ResponseBody> getDriver(@Header("Authorization") String accessToken,
                                 @Path("id") Integer driverId);


    //Get Vehicles.
    @GET("vehicle")
    Call<ResponseClass<List<Vehicle>>> getAllVehiclesNew(@Header("Authorization") String accessToken);

    //Get Vehicles.
    @GET("vehicle")
    Observable<ResponseClass<List<Vehicle>>> getAllVehicles(@Header("Authorization") String accessToken);

    //edit vehicles.
    @PUT("vehicle/{id}")
    Call<ResponseBody> editVehicle(
            @Header("Authorization") String accessToken,
            @Header("Content-Type") String content_type,
            @Body Vehicle vehicle, @Path("id") Integer id);


    //delete vehicles
    @DELETE("vehicle/{id}")
    Observable<ResponseClass> deleteVehicle(
            @Header("Authorization") String accessToken, @Path("id") Integer vehicleId);


    //edit driver.
    @PUT("outlet/credit-customer/driver/{id}")
    Call<ResponseBody> editDriver(
            @Header("Authorization") String accessToken,
            @Header("Content-Type") String content_type,
            @Body DriverModel driverModel,
            @Path("id") String id);


    //create alert method.
    @POST("outlet/credit-customer/{outletId}/alert")
    Observable<Response<ResponseBody>> createalert(
            @Header("Authorization") String accessToken,
            @Header("Content-Type") String content_type,
            @Body AddAlertpojo alertpojo,
            @Path("outletId") String outletid);

    //update alert method.
    @PUT("outlet/credit-customer/{outletId}/alert/{id}")
    Call<ResponseBody> updateeditalertdetails(
            @Header("Authorization") String accessToken,
            @Header("Content-Type") String content_type,
            @Body AddAlertpojo alertpojo,
            @Path("outletId") String outletid,
            @Path("id") String id);



    //get alerts list method.
    @GET("outlet/credit-customer/{outletId}/alert")
    Call<ResponseBody> getallalerts(
            @Header("Authorization") String accessToken,
            @Path("outletId") String outletId);



    //get outlets list method.
    @GET("product")
    Observable<ResponseClass<List<ProductType>>> getoutlets(
            @Header("Authorization") String accessToken);

    //get alert details by id.
    @GET("outlet/credit-customer/{outletId}/alert/{id}")
    Call<ResponseBody> getalertdetailsbyid(
            @Header("Authorization") String accessToken,
            @Path("outletId") String outletId,
            @Path("id") String id);

    //delete alert by id.
    @DELETE("outlet/credit-customer/{outletId}/alert/{id}")
    Call<ResponseBody> deletealertdetails(
            @Header("Authorization") String accessToken,
            @Path("outletId") String outletId,
            @Path("id") Integer id);

    //get all alerts list method.
    @GET("outlet/credit-customer/{outletId}/alert")
    Observable<ResponseClass<List<AlertModel>>> getallalertsNew(
            @Header("Authorization") String accessToken,
            @Path("outletId") String outletId);


    //get indent details by id.
    @GET("outlet/credit-customer/{outletId}/indent/{id}")
    Call<ResponseBody> geteditdetails(
            @Header("Authorization") String accessToken,
            @Path("outletId") String outletId,
            @Path("id") String id);

    //delete notification details by id.
    @DELETE("outlet/credit-customer/{outletId}/indent/{id}")
    Observable<ResponseClass> deleteNotification(
            @Header("Authorization") String accessToken,
            @Path("outletId") String outletId,
            @Path("id") String id);

    //get accout statement method.
    @GET("outlet/credit-customer/{outletId}/account-statement?debit=true&credit=true")
    Call<ResponseBody> getAccountStatement(
            @Header("Authorization") String accessToken,
            @Path("outletId") String outletId);

    //generate account statement pdf.
    @GET("outlet/credit-customer/{outletId}/account-statement?file=pdf")
    Call<ResponseBody> generateAccountStatementPDF(
            @Header("Authorization") String accessToken,
            @Path("outletId") String outletId,
            @Query("date_from") String date_from,
            @Query("date_to") String date_to,
            @Query("credit") boolean credit,
            @Query("debit") boolean debit,
            @Query("file-header") boolean fileHeader,
            @Query("sort_order") String orderBy,
            @Query("search") String searchValue);



    /**
     * Chosen when only a token and an Integer outlet id are passed. The Integer becomes its
     * decimal text, so 7 gives outlet/credit-customer/7/account-statement?debit=true&credit=true.
     * Filters and paging are available only in the String-keyed overload below.
     */
    @GET("outlet/credit-customer/{outletId}/account-statement?debit=true&credit=true")
    Call<ResponseBody> getAccountStatementNew(
            @Header("Authorization") String accessToken,
            @Path("outletId") Integer outletId);

    /**
     * Query arguments are appended after paginate=true in declaration order. Null strings
     * (date_from, date_to, sort_order, search) are dropped, while the booleans and numbers are
     * always sent. For example, outletId "7", both dates null, credit true, debit false,
     * sort_order "desc", page 2, per_page 20 and search null build
     * outlet/credit-customer/7/account-statement?paginate=true&credit=true&debit=false&sort_order=desc&page=2&per_page=20.
     * The Integer overload above takes only two arguments, so the argument count alone decides
     * which one is called.
     */
    @GET("outlet/credit-customer/{outletId}/account-statement?paginate=true")
    Call<ResponseBody> getAccountStatementNew(
            @Header("Authorization") String accessToken,
            @Path("outletId") String outletId,
            @Query("date_from") String date_from,
            @Query("date_to") String date_to,
            @Query("credit") boolean credit,
            @Query("debit") boolean debit,
            @Query("sort_order") String sort_order,
            @Query("page") long page,
            @Query("per_page") int items_per_page,
            @Query("search") String searchValue);

    //Get function of outlet types.
    @GET("outlet/credit-customer/{id}/type")
    Call<ResponseBody> getOutletType(@Header("Authorization") String accessToken,@Path("id") Integer id);

    //it downloads file that user has requested.
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    //update profile method.
    @PUT("outlet/credit-customer/profile/personal")
    Observable<Response<ResponseBody>> updateProfile(
            @Header("Authorization") String accessToken,
            @Body EditProfileActivity.ProfileInfo profileInfo);


    //verify new email.
    @POST("outlet/credit-customer/profile/verify-email")
    Observable<Response<ResponseBody>> verifyNewEmail(
            @Header("Authorization") String accessToken,
            @Body EditEmailPojo editEmailPojo);


    //verify new primary mobile number.
    @POST("outlet/credit-customer/profile/verify-mobile")
    Observable<Response<ResponseBody>> verifyNewPrimaryMobile(
            @Header("Authorization") String accessToken,
            @Body NewPrimaryMobilePojo newPrimaryMobilePojo);


    //Verify new primary mobile number otp
            @PUT("outlet/credit-customer/profile/mobile")
            Observable<Response<ResponseBody>> verifyNewPrimaryMobileOTP(
                    @Header("Authorization") String accessToken,
                    @Body NewPrimaryMobilePojo newPrimaryMobilePojo);

    // update new email.
    @PUT("outlet/credit-customer/profile/email")
    Observable<Response<ResponseBody>> updateNewEmail(
            @Header("Authorization") String accessToken,
            @Body EditEmailPojo editEmailPojo);

    // request otp method.
    @POST("common/otp")
    Observable<Response<ResponseBody>> requestOTP(
            @Header("Authorization") String accessToken);


    // Verify primary mobile OTP.
    @POST("outlet/credit-customer/profile/otp-verification")
    Observable<Response<ResponseBody>> verifyPrimaryOtp(
            @Header("Authorization") String accessToken,
            @Body VerifyActionOtpPojo verifyOtpPojo);

    // remove alternate number.
    @PUT("outlet/credit-customer/profile/remove-contact")
    Observable<Response<ResponseBody>> deleteAlternateNumber(
            @Header("Authorization") String accessToken,
            @Body UpdateAlternateNumber updateAlternateNumber);

    // update alternate number.
    @PUT("outlet/credit-customer/profile/contact")
    Observable<Response<ResponseBody>> updateAlternateNumber(
            @Header("Authorization") String accessToken,
            @Body UpdateAlternateNumber updateAlternateNumber);

    // get vehicle types.
    @GET("outlet/credit-customer/vehicle-types")
    Observable<Response<ResponseBody>> getVehicleTypes(
            @Header("Authorization") String accessToken);

}
