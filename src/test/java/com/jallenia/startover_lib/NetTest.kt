package com.jallenia.startover_lib

import com.jallenia.TestHost
import com.jallenia.startover_lib.net.BaseResponse
import com.jallenia.startover_lib.net.DATA_NULL_CODE
import com.jallenia.startover_lib.net.NetRepository
import com.jallenia.startover_lib.net.Result
import com.jallenia.startover_lib.net.error
import com.jallenia.startover_lib.net.failed
import com.jallenia.startover_lib.net.failedAndError
import com.jallenia.startover_lib.net.request
import com.jallenia.startover_lib.net.success
import com.jallenia.startover_lib.repository.ReportRepository
import java.io.IOException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetTest {

    private val server = TestHost.server

    private fun <T> data(result: Result<T>) = (result as Result.Success).data

    @Test
    fun guestLoginIssuesOneIdPerDevice() = runBlocking {
        val repository = NetRepository()
        val first = data(repository.doRingGetRingInfo(hashMapOf("deviceId" to "device-a")))
        val second = data(repository.doRingGetRingInfo(hashMapOf("deviceId" to "device-b")))
        assertNotEquals(first, second)
        assertEquals(first, data(repository.doRingGetRingInfo(hashMapOf("deviceId" to "device-a"))))
        assertEquals(Result.Failure(400, "deviceId missing"), repository.doRingGetRingInfo(HashMap()))
    }

    @Test
    fun reportsReachTheServer() = runBlocking {
        server.blackIds += "device-x"
        val events = data(ReportRepository.eventReport(hashMapOf("event" to "open_red_packet")))
        assertEquals("open_red_packet", server.received["report/eventReport"]!!.last()["event"])
        assertEquals(server.count("report/eventReport"), events)
        assertEquals(true, data(ReportRepository.getBlackId(hashMapOf("deviceId" to "device-x"))))
        assertEquals(false, data(ReportRepository.getBlackId(hashMapOf("deviceId" to "device-y"))))
        assertEquals("127.0.0.1", data(ReportRepository.doReportIpReport()))
        assertEquals(server.adSwitch, data(ReportRepository.getAdSwitchV4()))
        val before = System.currentTimeMillis()
        val time = data(ReportRepository.getTime())
        assertTrue(time in before..System.currentTimeMillis())
    }

    @Test
    fun requestSortsAnswersAndTheChainRunsOnTheRightKind() = runBlocking {
        val noData = request<String> { BaseResponse(200, "ok", "", null) }
        assertEquals(Result.Failure(DATA_NULL_CODE, "返回数据错误"), noData)
        assertEquals(Result.Failure(500, "busy"), request<String> { BaseResponse(500, "busy", "", "x") })
        val thrown = IOException("down")
        val error = request<String> { throw thrown }
        assertEquals(Result.Error(thrown), error)
        var afterCancel: Result<String>? = null
        val job = launch(start = CoroutineStart.UNDISPATCHED) {
            afterCancel = request { delay(60_000); BaseResponse(200, "ok", "", "late") }
        }
        job.cancelAndJoin()
        assertNull(afterCancel)

        val ran = mutableListOf<String>()
        for (result in listOf(Result.Success("a"), noData, error)) {
            result.success { ran += "success $it" }.failed { code, _ -> ran += "failed $code" }
                .error { ran += "error ${it.message}" }.failedAndError { ran += "either" }
        }
        assertEquals(listOf("success a", "failed $DATA_NULL_CODE", "either", "error down", "either"), ran)
    }
}
