/*
 * Holds device details that Gson reads from the JSON keys named in the annotations, including a
 * packed functionList integer. The integer's two 4-bit halves are exposed as mainType and
 * secondaryType. Only the high half drives behaviour here: it is matched against the companion
 * codes 1 to 8 to choose which FunctionList entries the device offers. The optional modelBanner
 * object maps to the nested ModelBanner class and may be null.
 */
package com.drabenor.xyzx.ui.ecall.model

import com.google.gson.annotations.SerializedName
import com.drabenor.xyzx.ui.ecall.const_.FunctionList

/**
 * @Description: 设备信息
 */
data class Device(@SerializedName("buildInfo") val buildInfo: String,
                  @SerializedName("buildModel") val buildModel: String,
                  @SerializedName("cpuInfo") val cpuInfo: String,
                  @SerializedName("deviceId") val deviceId: String,
                  @SerializedName("devicePhone") val devicePhone: String,
                  @SerializedName("iccid") val iccid: String,
                  @SerializedName("imei") val imei: String,
                  @SerializedName("sysFeature") val sysFeature: String,
                  @SerializedName("modelBanner") val banner: ModelBanner?,
                  @SerializedName("functionList") val function: Int,
                  @SerializedName("hasEcall") val ecall: Boolean) {

    /**
     * Codes for the high four bits of function; e.g. functionList 0x52 gives mainType 5, FOUR_G,
     * and secondaryType 2.
     */
    companion object {
        const val TWO_G_ECALL = 1
        const val WIFI_FUNC = 2
        const val TWO_G_CAMERA = 3
        const val TWO_G_ECALL_CAMERA = 4
        const val FOUR_G = 5
        const val FOUR_G_DISPLAY = 6
        const val FOUR_G_ECALL = 7
        const val FOUR_G_DISPLAY_ECALL = 8
    }

    //返回十位数
    val mainType: Int
        get() = function.and(0xF0).shr(4)

    //返回个位数
    val secondaryType: Int
        get() = function.and(0x0F)

    //功能列表由高四位决定
    val functionListContens: MutableList<FunctionList>
        get() {
            // Bits above the low byte are masked off, so 0x152 decodes the same as 0x52.
            val mainType = function.and(0xF0).shr(4)
            val list = mutableListOf<FunctionList>()

            // There is no else branch, so a high half of 0 or of 9 to 15 yields an empty list.
            when (mainType) {
                TWO_G_ECALL -> {
                    list.add(FunctionList.ECALL)
                    list.add(FunctionList.TRACK)
                }
                WIFI_FUNC -> {
                    list.add(FunctionList.ALBUM)
                    list.add(FunctionList.VIDEO)
                    list.add(FunctionList.LOCK)
                }
                TWO_G_CAMERA -> {
                    list.add(FunctionList.ALBUM)
                    list.add(FunctionList.TRACK)
                    list.add(FunctionList.PREVIEW)
                }
                TWO_G_ECALL_CAMERA -> {
                    list.add(FunctionList.ECALL)
                    list.add(FunctionList.ALBUM)
                    list.add(FunctionList.TRACK)
                    list.add(FunctionList.PREVIEW)
                }
                // FOUR_G gives the same entries as FOUR_G_ECALL, without ECALL.
                FOUR_G -> {
                    list.add(FunctionList.ALBUM)
                    list.add(FunctionList.CAPTURE)
                    list.add(FunctionList.TRACK)
                    list.add(FunctionList.PREVIEW)
                }
                FOUR_G_DISPLAY -> {
                    list.add(FunctionList.ALBUM)
                    list.add(FunctionList.CAPTURE)
                    list.add(FunctionList.TRACK)
                    list.add(FunctionList.NAV)
                    list.add(FunctionList.PICK)
                }
                FOUR_G_ECALL -> {
                    list.add(FunctionList.ECALL)
                    list.add(FunctionList.ALBUM)
                    list.add(FunctionList.CAPTURE)
                    list.add(FunctionList.TRACK)
                    list.add(FunctionList.PREVIEW)
                }
                // FOUR_G_DISPLAY_ECALL gives FOUR_G_DISPLAY's entries with ECALL first; list order
                // follows the add calls.
                FOUR_G_DISPLAY_ECALL -> {
                    list.add(FunctionList.ECALL)
                    list.add(FunctionList.ALBUM)
                    list.add(FunctionList.CAPTURE)
                    list.add(FunctionList.TRACK)
                    list.add(FunctionList.NAV)
                    list.add(FunctionList.PICK)
                }
            }
            // A new list is built on every read, so a caller may edit it without changing later
            // results.
            return list
        }

    /**
     * Nested type for the modelBanner JSON object, filled from its name, image and desc keys.
     */
    data class ModelBanner(@SerializedName("name")  val name: String,
                           @SerializedName("image") val image: String,
                           @SerializedName("desc")  val desc: String)    }
