/*
 * Gathers the app's backend calls in one object that satisfies DaldatecApi by handing every
 * interface method straight to delegate, plus helpers that fix arguments or chain calls. The SMS
 * helpers pin the type query to "0", "1" or "2". The short activateEcall overload supplies a fixed
 * model id, and uploadImage wraps a file into the multipart part that uploadFile expects.
 * getEcallInfoFlow runs two requests in order, first the vehicle list and then the eCall info, and
 * stores the chosen vehicle in VehicleStore between them. Most methods return Deferred results for
 * callers to await, while the two suspend helpers wait themselves and return plain values or null.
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
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.ui.ecall.store.VehicleStore

import java.io.File

import kotlinx.coroutines.Deferred

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * As a Kotlin object this is one shared instance, and delegate is the only state it holds.
 */
object HttpService : DaldatecApi {

    /**
     * Every overridden endpoint below forwards to this instance with the same arguments in the
     * same order. None of them adds headers, retries or error handling of its own.
     */
    private val delegate = ServiceImpl.daldatecApi

    /**
     * 注册
     */
    fun sendSmsForRegister(phone: String, phoneCode: String): Deferred<DaldatecResponse<Any>> {
        // Registration codes are requested with type "0". The other two helpers differ only in
        // this literal, which is passed as sendSmsCode's type query.
        return sendSmsCode(phone, "0", phoneCode)
    }

    /**
     * 短信验证码登录
     */
    fun sendSmsForLogin(phone: String, phoneCode: String): Deferred<DaldatecResponse<Any>> {
        // Same request as registration, but with type "1".
        return sendSmsCode(phone, "1", phoneCode)
    }

    /**
     * 忘记密码
     */
    fun sendSmsForReset(phone: String, phoneCode: String): Deferred<DaldatecResponse<Any>> {
        // Type "2"; phone and phoneCode pass through unchanged.
        return sendSmsCode(phone, "2", phoneCode)
    }

    fun uploadImage(file: File): Deferred<DaldatecResponse<String>> {
        // The form field is named "image", and file.name is sent as the part's file name. The body
        // is labelled image/png for every file passed in.
        val part = MultipartBody.Part.createFormData(
                "image", file.name, RequestBody.create(MediaType.parse("image/png"), file))
        // UserStore.uuid is read when this runs, so it must already hold the current user's uuid
        // before the call.
        return uploadFile(part, UserStore.uuid)
    }

    /**
     * 获取eCall信息流数据
     */
    suspend fun getEcallInfoFlow(uuid: String): EcallInfo? {
        // Declared outside the try so the second block can use the list, while the first try
        // guards only the vehicle fetch.
        val vehicles: List<Vehicle>
        try {
            // Any exception while fetching or unwrapping the vehicle list is printed and ends the
            // flow with null, before VehicleStore is touched.
            vehicles = getVehicleInfo(uuid).wait(ErrorLevel.LOG)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        try {
            // Vehicles with a null or empty vehicleId are dropped, because the id is needed for
            // the eCall info query below.
            val validVehicles = vehicles
                    .filter {
                        !it.vehicleId.isNullOrEmpty()
                    }
            // Picks the first valid vehicle flagged default, otherwise the first valid one; if no
            // vehicle is valid, the elvis chain returns null. Example: for [A(id null, default
            // true), B(id "v1"), C(id "v2", default true)], A is dropped and C is picked. If no
            // entry had default true, B would be picked.
            val vehicle = validVehicles
                    .firstOrNull {
                        it.default == true
                    } ?: validVehicles.firstOrNull() ?: return null
            // Written before the eCall request, so the store keeps this vehicle even when the next
            // call fails and the method returns null.
            VehicleStore.vehicle = vehicle
            // The !! cannot throw here, because the filter above removed null and empty ids.
            return getEcallInfo(vehicle.vehicleId!!).wait(ErrorLevel.TOAST)
        } catch (e: Exception) {
            // Failures from the eCall info request fall through to the null below, so callers
            // cannot tell "no usable vehicle" apart from a failed request.
            e.printStackTrace()
        }
        return null
    }


    /**
     * Uses await directly and catches nothing, so exceptions from the request reach the caller,
     * unlike in getEcallInfoFlow.
     */
    suspend fun getLatestTripByVehicleId(vehicleId: String): Trip? {
        val latestTripResponse = getLatestTrips(vehicleId).await()
        // An unsuccessful response gives null. A successful one gives the first trip in server
        // order, or null when data is null or empty.
        if (latestTripResponse.success) {
            return latestTripResponse.data?.firstOrNull()
        }
        return null
    }


    /**
     * Convenience overload with nine values. It fills in the model id and calls the ten-parameter
     * endpoint below, which Kotlin selects by argument count.
     */
    fun activateEcall(
            userId: String,
            userName: String,
            userPhone: String,
            contactName: String,
            contactPhone: String,
            deviceId: String,
            devicePhone: String,
            plateNum: String,
            vin: String
    ): Deferred<DaldatecResponse<Any>> {
        // Fixed value sent as vehicle.model_id for every activation made through this overload.
        val modal_id = "1536808404595513"
        // Argument order must match the ten-parameter override, where modelId sits between
        // plateNum and vin. Every parameter is a String, so a misplaced argument would still
        // compile.
        return activateEcall(
                userId,
                userName,
                userPhone,
                contactName,
                contactPhone,
                deviceId,
                devicePhone,
                plateNum,
                modal_id,
                vin
        )
    }


    /**
     * 开通E-Call
     */
    @FormUrlEncoded
    @POST("/carwalk/api/ecall/service/activate")
    override fun activateEcall(
            @Field("user.user_id_external") userId: String,
            @Field("user.user_name") userName: String,
            @Field("user.phone") userPhone: String,
            @Field("contact.name") contactName: String,
            @Field("contact.phone") contactPhone: String,
            @Field("device.device_id") deviceId: String,
            @Field("device.device_phone") devicePhone: String,
            @Field("vehicle.plate_num") plateNum: String,
            @Field("vehicle.model_id") modelId: String,
            @Field("vehicle.vin") vin: String
    ): Deferred<DaldatecResponse<Any>> {
        // The form keys on the parameters are dotted paths such as user.phone and vehicle.vin.
        // This body only forwards the values to delegate in declaration order.
        return delegate.activateEcall(
                userId,
                userName,
                userPhone,
                contactName,
                contactPhone,
                deviceId,
                devicePhone,
                plateNum,
                modelId,
                vin
        )
    }

    @POST("/carwalk/api/ecall/bind_opt/bind/device/vehicle")
    override fun bindDeviceToVehicle(@Body bindDeviceToVehicleRequest: BindDeviceToVehicleRequest): Deferred<DaldatecResponse<Any>> {
        // Sends the whole request object as the body. Like every override here, it returns the
        // delegate's Deferred without waiting on it.
        return delegate.bindDeviceToVehicle(bindDeviceToVehicleRequest)
    }

    /**
     * 绑定eCall设备
     */
    @POST("/carwalk/device/v1/scan")
    override fun createDevice(@Body createDeviceRequest: CreateDeviceRequest): Deferred<DaldatecResponse<Device>> {
        // createDevice and switchDevice take the same CreateDeviceRequest and both return a
        // Device; only the endpoint path differs.
        return delegate.createDevice(createDeviceRequest)
    }

    /**
     * 新建车辆
     */
    @POST("/carwalk/api/ecall/vehicle/add")
    override fun createVehicle(@Body createVehicleRequest: CreateVehicleRequest): Deferred<DaldatecResponse<Vehicle>> {
        return delegate.createVehicle(createVehicleRequest)
    }

    /**
     * 获取设备信息
     */
    @POST("/carwalk/device/info")
    override fun getDeviceInfo(@Body getDeviceInfoRequest: GetDeviceInfoRequest): Deferred<DaldatecResponse<Device>> {
        return delegate.getDeviceInfo(getDeviceInfoRequest)
    }

    /**
     * 获取非eCall设备位置
     */
    @POST("/carwalk/track/location")
    override fun getNoEcallDeviceLocation(@Body createNoEcallLocationRequest: CreateNoEcallLocationRequest): Deferred<DaldatecResponse<Map<String, String>>> {
        // Unlike getDeviceLocation, the result here is a plain String-to-String map.
        return delegate.getNoEcallDeviceLocation(createNoEcallLocationRequest)
    }

    /**
     * 获取设备位置
     */
    @GET("/carwalk/api/ecall/position/device_pos")
    override fun getDeviceLocation(@Query("device_id") deviceId: String): Deferred<DaldatecResponse<Map<String, JsonObject>>> {
        // Each location entry comes back as a raw JsonObject, so callers parse the fields
        // themselves.
        return delegate.getDeviceLocation(deviceId)
    }

    /**
     * 获取eCall信息
     */
    @GET("/carwalk/api/ecall/service/info")
    override fun getEcallInfo(@Query("vehicle_id") vehicleId: String): Deferred<DaldatecResponse<EcallInfo>> {
        return delegate.getEcallInfo(vehicleId)
    }

    /**
     * 获取最近的一次驾驶报告
     */
    @GET("/carwalk/api/ecall/trip/latest_info_by_device_id?details=true")
    override fun getLatestTrip(@Query("device_id") deviceId: String): Deferred<DaldatecResponse<Trip>> {
        // The path already carries details=true, so the device_id query is added alongside it.
        return delegate.getLatestTrip(deviceId)
    }

    /**
     * 获取最近的几次驾驶报告
     */
    @GET("/carwalk/api/ecall/trip/recent_by_vehicle_id")
    override fun getLatestTrips(@Query("vehicle_id") vehicleId: String): Deferred<DaldatecResponse<List<Trip>>> {
        // Returns the whole list; getLatestTripByVehicleId keeps only its first element.
        return delegate.getLatestTrips(vehicleId)
    }

    /**
     * 获取事故详情
     */
    @GET("/carwalk/api/ecall/service/rescue_info")
    override fun getRescueDetail(@Query("case_id") caseId: String): Deferred<DaldatecResponse<List<Rescue>>> {
        return delegate.getRescueDetail(caseId)
    }

    /**
     * 获取事故列表
     */
    @GET("/carwalk/api/ecall/service/rescue_list")
    override fun getRescueList(@Query("vehicle_id") vehicleId: String): Deferred<DaldatecResponse<List<Rescue>>> {
        return delegate.getRescueList(vehicleId)
    }

    /**
     * 获取正在进行的事故
     */
    @GET("/carwalk/api/ecall/service/label")
    override fun getRunningRescue(@Query("uuid") uuid: String): Deferred<DaldatecResponse<RunningRescueResponse>> {
        return delegate.getRunningRescue(uuid)
    }

    /**
     * 获取行程轨迹信息
     */
    @GET("/carwalk/api/ecall/trip/track_by_trip_id?details=true&with_simple_behavior=true")
    override fun getTrackOfTrip(@Query("trip_id") tripId: String): Deferred<DaldatecResponse<TripTrack>> {
        // Two fixed flags travel in the path, so only trip_id varies between calls.
        return delegate.getTrackOfTrip(tripId)
    }

    /**
     * 根据trip_id获取行程信息
     */
    @GET("/carwalk/api/ecall/trip/info_by_trip_id")
    override fun getTripInfo(@Query("trip_id") tripId: String): Deferred<DaldatecResponse<TripInfoResponse>> {
        return delegate.getTripInfo(tripId)
    }

    /**
     * 获取总览统计数据
     */
    @GET("/carwalk/api/ecall/trip/overview_data")
    override fun getTripTotalInfo(
        @Query("device_id") deviceId: String,
        @Query("vehicle_id") vehicleId: String
    ): Deferred<DaldatecResponse<TripTotalResponse>> {
        // deviceId comes before vehicleId. Both are String, so swapped arguments at a call site
        // would still compile.
        return delegate.getTripTotalInfo(deviceId, vehicleId)
    }

    /**
     * 获取指定时间段的的驾驶报告
     */
    @GET("/carwalk/api/ecall/trip/info_by_vehicle_id")
    override fun getTripsByDateRange(
            @Query("vehicle_id") vehicleId: String,
            @Query("start_date") startDate: String,
            @Query("end_date") endDate: String
    ): Deferred<DaldatecResponse<List<Trip>>> {
        // Both dates are forwarded exactly as given, with no format or order check here.
        return delegate.getTripsByDateRange(vehicleId, startDate, endDate)
    }

    /**
     * 获取车辆信息
     */
    @GET("/carwalk/api/ecall/vehicle/info_by_uuid")
    override fun getVehicleInfo(@Query("uuid") uuid: String): Deferred<DaldatecResponse<List<Vehicle>>> {
        // getEcallInfoFlow calls this first and then picks one vehicle from the returned list.
        return delegate.getVehicleInfo(uuid)
    }

    /**
     * 登录
     */
    @POST("/carwalk/user/login")
    override fun login(@Body loginRequest: LoginRequest): Deferred<DaldatecResponse<LoginResponse>> {
        return delegate.login(loginRequest)
    }

    /**
     * 注册
     */
    @POST("/carwalk/user/register")
    override fun register(@Body registerRequest: RegisterRequest): Deferred<DaldatecResponse<String>> {
        return delegate.register(registerRequest)
    }

    /**
     * 重置密码
     */
    @POST("/carwalk/user/forget")
    override fun resetPwd(@Body resetPwdRequest: ResetPwdRequest): Deferred<DaldatecResponse<Any>> {
        return delegate.resetPwd(resetPwdRequest)
    }

    /**
     * 发送短信验证码
     */
    @GET("/carwalk/user/authcode")
    override fun sendSmsCode(@Query("phone") phone: String, @Query("type") type: String, @Query("phoneCode") phoneCode: String): Deferred<DaldatecResponse<Any>> {
        // All three sendSmsFor helpers at the top of the object end here, each with its own type
        // value.
        return delegate.sendSmsCode(phone, type, phoneCode)
    }

    /**
     * 切换eCall设备
     */
    @POST("/carwalk/device/switch")
    override fun switchDevice(@Body createDeviceRequest: CreateDeviceRequest): Deferred<DaldatecResponse<Device>> {
        // Reuses the CreateDeviceRequest body that createDevice takes, so changes to that request
        // affect both endpoints.
        return delegate.switchDevice(createDeviceRequest)
    }

    /**
     * 更新eCall信息
     */
    @POST("/carwalk/api/ecall/service/edit")
    override fun updateEcallInfo(@Body updateEcallInfoRequest: UpdateEcallInfoReqeust): Deferred<DaldatecResponse<Any>> {
        return delegate.updateEcallInfo(updateEcallInfoRequest)
    }

    /**
     * 上传文件
     */
    @Multipart
    @POST("/carwalk/file/upload/image")
    override fun uploadFile(
            @Part file: MultipartBody.Part,
            @Query("uuid") uuid: String): Deferred<DaldatecResponse<String>> {
        // uploadImage builds this part and passes UserStore.uuid as the uuid query.
        return delegate.uploadFile(file, uuid)
    }

    /**
     * 验车接口
     */
    @POST("/carwalk/api/ecall/vehicle/edit")
    override fun verifyVehicle(@Body verifyVehicleRequest: VerifyVehicleRequest): Deferred<DaldatecResponse<Vehicle>> {
        // Returns the vehicle from the response, so callers can refresh local copies from it.
        return delegate.verifyVehicle(verifyVehicleRequest)
    }

}
