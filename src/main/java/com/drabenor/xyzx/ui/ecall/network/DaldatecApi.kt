/*
 * Declares the backend's HTTP endpoints for Retrofit. Each method maps to one path, sends its
 * arguments as query parameters, a JSON body, form fields or multipart parts, and returns a
 * Deferred of DaldatecResponse typed with the expected payload. Paths begin with a slash, so they
 * resolve against the root of the base URL's host. Callers await the Deferred, often through
 * wait(), which turns non-success error codes into exceptions. Headers come from AuthInterceptor,
 * not from these signatures.
 */
package com.drabenor.xyzx.ui.ecall.network

import com.google.gson.JsonObject
import com.drabenor.xyzx.ui.ecall.model.Device
import com.drabenor.xyzx.ui.ecall.model.EcallInfo
import com.drabenor.xyzx.ui.ecall.model.Rescue
import com.drabenor.xyzx.ui.ecall.model.Trip
import com.drabenor.xyzx.ui.ecall.model.TripTrack
import com.drabenor.xyzx.ui.ecall.model.Vehicle
import com.drabenor.xyzx.ui.ecall.network.dto.request.BindDeviceToVehicleRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.CreateDeviceRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.CreateNoEcallLocationRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.CreateVehicleRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.GetDeviceInfoRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.LoginRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.RegisterRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.ResetPwdRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.UpdateEcallInfoReqeust
import com.drabenor.xyzx.ui.ecall.network.dto.request.VerifyVehicleRequest
import com.drabenor.xyzx.ui.ecall.network.dto.response.LoginResponse
import com.drabenor.xyzx.ui.ecall.network.dto.response.RunningRescueResponse
import com.drabenor.xyzx.ui.ecall.network.dto.response.TripInfoResponse
import com.drabenor.xyzx.ui.ecall.network.dto.response.TripTotalResponse
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface DaldatecApi {
    /**
     * All three values go as query parameters on a GET; the Any payload type lets Gson accept
     * whatever data shape comes back.
     */
    @GET("/carwalk/user/authcode")
    fun sendSmsCode(@Query("phone") phone: String,
                    @Query("type") type: String,
                    @Query("phoneCode") phoneCode: String): Deferred<DaldatecResponse<Any>>

    @POST("/carwalk/user/register")
    fun register(@Body registerRequest: RegisterRequest): Deferred<DaldatecResponse<String>>

    @POST("/carwalk/user/login")
    fun login(@Body loginRequest: LoginRequest): Deferred<DaldatecResponse<LoginResponse>>

    @POST("/carwalk/user/forget")
    fun resetPwd(@Body resetPwdRequest: ResetPwdRequest): Deferred<DaldatecResponse<Any>>

    @POST("/carwalk/device/v1/scan")
    fun createDevice(@Body createDeviceRequest: CreateDeviceRequest): Deferred<DaldatecResponse<Device>>

    /**
     * Sends the same CreateDeviceRequest body as createDevice, but to the switch path, and also
     * returns a Device.
     */
    @POST("/carwalk/device/switch")
    fun switchDevice(@Body createDeviceRequest: CreateDeviceRequest): Deferred<DaldatecResponse<Device>>

    @POST("/carwalk/api/ecall/vehicle/add")
    fun createVehicle(@Body createVehicleRequest: CreateVehicleRequest): Deferred<DaldatecResponse<Vehicle>>

    /**
     * Posts a VerifyVehicleRequest to the vehicle edit path and gets back a Vehicle.
     */
    @POST("/carwalk/api/ecall/vehicle/edit")
    fun verifyVehicle(@Body verifyVehicleRequest: VerifyVehicleRequest): Deferred<DaldatecResponse<Vehicle>>

    /**
     * 绑定设备设备和车辆
     */
    @POST("/carwalk/api/ecall/bind_opt/bind/device/vehicle")
    fun bindDeviceToVehicle(@Body bindDeviceToVehicleRequest: BindDeviceToVehicleRequest): Deferred<DaldatecResponse<Any>>

    @POST("/carwalk/device/info")
    fun getDeviceInfo(@Body getDeviceInfoRequest: GetDeviceInfoRequest): Deferred<DaldatecResponse<Device>>

    /**
     * Looks up vehicles by user uuid; the reply is a list, so it may hold zero or several
     * vehicles.
     */
    @GET("/carwalk/api/ecall/vehicle/info_by_uuid")
    fun getVehicleInfo(@Query("uuid") uuid: String): Deferred<DaldatecResponse<List<Vehicle>>>

    @GET("/carwalk/api/ecall/service/rescue_list")
    fun getRescueList(@Query("vehicle_id") vehicleId: String): Deferred<DaldatecResponse<List<Rescue>>>

    /**
     * Even a single case id yields a list of Rescue entries, so callers must handle an empty list.
     */
    @GET("/carwalk/api/ecall/service/rescue_info")
    fun getRescueDetail(@Query("case_id") caseId: String): Deferred<DaldatecResponse<List<Rescue>>>

    /**
     * Dates travel as raw strings with no formatting applied here.
     */
    @GET("/carwalk/api/ecall/trip/info_by_vehicle_id")
    fun getTripsByDateRange(@Query("vehicle_id")vehicleId: String,
                            @Query("start_date")startDate: String,
                            @Query("end_date")endDate: String): Deferred<DaldatecResponse<List<Trip>>>

    @GET("/carwalk/api/ecall/trip/info_by_trip_id")
    fun getTripInfo(@Query("trip_id")tripId: String): Deferred<DaldatecResponse<TripInfoResponse>>

    /**
     * The details and with_simple_behavior flags are fixed in the path, and Retrofit appends
     * trip_id after them: trip id 42 gives ...?details=true&with_simple_behavior=true&trip_id=42.
     */
    @GET("/carwalk/api/ecall/trip/track_by_trip_id?details=true&with_simple_behavior=true")
    fun getTrackOfTrip(@Query("trip_id")tripId: String): Deferred<DaldatecResponse<TripTrack>>

    @GET("/carwalk/api/ecall/trip/latest_info_by_device_id?details=true")
    fun getLatestTrip(@Query("device_id")deviceId: String): Deferred<DaldatecResponse<Trip>>

    /**
     * Values are left as raw Gson JsonObject entries keyed by string, for the caller to read field
     * by field.
     */
    @GET("/carwalk/api/ecall/position/device_pos")
    fun getDeviceLocation(@Query("device_id")deviceId: String): Deferred<DaldatecResponse<Map<String,JsonObject>>>

    /**
     * 获取行程总览数据接口
     */
    @GET("/carwalk/api/ecall/trip/overview_data")
    fun getTripTotalInfo(@Query("device_id")deviceId: String,
                         @Query("vehicle_id")vehicleId: String): Deferred<DaldatecResponse<TripTotalResponse>>

    /**
     * Unlike getDeviceLocation, this is a POST with a JSON body, and its result is a flat map of
     * strings to strings.
     */
    @POST("/carwalk/track/location")
    fun getNoEcallDeviceLocation(@Body createNoEcallLocationRequest: CreateNoEcallLocationRequest): Deferred<DaldatecResponse<Map<String,String>>>

    /**
     * Queried by user uuid rather than by vehicle or device id.
     */
    @GET("/carwalk/api/ecall/service/label")
    fun getRunningRescue(@Query("uuid")uuid: String): Deferred<DaldatecResponse<RunningRescueResponse>>

    @GET("/carwalk/api/ecall/trip/recent_by_vehicle_id")
    fun getLatestTrips(@Query("vehicle_id")vehicleId: String): Deferred<DaldatecResponse<List<Trip>>>

    @GET("/carwalk/api/ecall/service/info")
    fun getEcallInfo(@Query("vehicle_id")vehicleId: String): Deferred<DaldatecResponse<EcallInfo>>

    /**
     * Sent as an application/x-www-form-urlencoded body; the dotted names are literal field keys,
     * such as device.device_id=abc, not nested objects.
     */
    @FormUrlEncoded
    @POST("/carwalk/api/ecall/service/activate")
    fun activateEcall(@Field("user.user_id_external") userId: String,
                      @Field("user.user_name") userName: String,
                      @Field("user.phone") userPhone: String,
                      @Field("contact.name") contactName: String,
                      @Field("contact.phone") contactPhone: String,
                      @Field("device.device_id") deviceId: String,
                      @Field("device.device_phone") devicePhone: String,
                      @Field("vehicle.plate_num") plateNum: String,
                      @Field("vehicle.model_id") modelId: String,
                      @Field("vehicle.vin") vin: String): Deferred<DaldatecResponse<Any>>

    @POST("/carwalk/api/ecall/service/edit")
    fun updateEcallInfo(@Body updateEcallInfoRequest: UpdateEcallInfoReqeust): Deferred<DaldatecResponse<Any>>

    /**
     * The file travels as one multipart part, while uuid stays in the query string of the same
     * POST.
     */
    @Multipart
    @POST("/carwalk/file/upload/image")
    fun uploadFile(@Part file: MultipartBody.Part,
                   @Query("uuid")uuid: String): Deferred<DaldatecResponse<String>>
}
