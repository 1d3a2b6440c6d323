/*
 * Builds the e-call Retrofit API against the HttpCapture routes and checks how wait() turns the
 * backend's response envelope into a result. Listed success codes return the data, two codes sign
 * the user out, and other codes throw the server's message. Each test signs in first by writing a
 * user and a header token to SpUtils, so the sign-out checks can see both cleared. answer routes
 * the label endpoint to an envelope whose case id and message both carry the code.
 */
package com.drabenor.xyzx.ui.ecall

import com.drabenor.xyzx.App
import com.drabenor.xyzx.HttpCapture
import com.drabenor.xyzx.constant.Constant
import com.drabenor.xyzx.ui.ecall.network.DaldatecApi
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.utils.SpUtils
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The backend's envelope {data, errorCode, errorMsg} through the e-call API and wait(). */
@RunWith(RobolectricTestRunner::class)
class DaldatecResponseTest {
    private val http = HttpCapture()
    private lateinit var api: DaldatecApi
    private val sp = SpUtils.getInstance()

    @Before
    fun setUp() {
        // as ServiceImpl builds it, over plain http through the capture
        api = Retrofit.Builder()
            .baseUrl("http://127.0.0.1")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(DaldatecApi::class.java)
        // Signing in before each test gives the sign-out cases values to clear, and gives the
        // other cases a token that must survive.
        signIn()
    }

    private fun signIn() {
        sp.saveValue(App.instance, Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u1\"}")
        sp.saveValue(App.instance, Constant.HTTPHEADER, "token1")
    }

    @After
    fun tearDown() = http.close()

    private fun answer(code: Int) {
        http.route("/carwalk/api/ecall/service/label", "{\"data\":{\"case_id\":\"case$code\"},\"errorCode\":$code,\"errorMsg\":\"message $code\"}")
    }

    private fun failure(level: ErrorLevel) =
        assertThrows(Exception::class.java) { runBlocking { api.getRunningRescue("u1").wait(level) } }.message

    @Test
    fun successCodesGiveTheData() {
        for (code in listOf(1000, 1610)) {
            answer(code)
            assertEquals("case$code", runBlocking { api.getRunningRescue("u1").wait() }.caseId)
        }
    }

    @Test
    fun unauthorizedCodesLogOut() {
        for (code in listOf(1105, 1106)) {
            // Sign in again on each round, because the previous code already cleared the stored
            // user and token.
            signIn()
            answer(code)
            assertEquals("message $code", failure(ErrorLevel.TOAST))
            assertEquals("", sp.getValue(App.instance, Constant.SHAREDPREFRENCE_USER))
            assertEquals("", sp.getValue(App.instance, Constant.HTTPHEADER))
            // A sign-out code shows no toast, even though the level asks for one.
            assertNull(ShadowToast.getLatestToast())
        }
    }

    @Test
    fun otherCodesThrowTheirMessage() {
        answer(1439)
        assertEquals("message 1439", failure(ErrorLevel.TOAST))
        assertEquals("message 1439", ShadowToast.getTextOfLatestToast())
        assertEquals("token1", sp.getValue(App.instance, Constant.HTTPHEADER))
    }
}
