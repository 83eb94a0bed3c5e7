/*
 * Checks pieces of the embedded SDK under Robolectric. These are the device report that DeviceInfo
 * builds, OAID retrieval through OaidFetcher, and service lookup through HYServiceRegistry.
 * OaidFetcher tries a vendor path and falls back to MSA, whose id is queued in
 * MdidSdkHelper.nextOaid. setUp clears that queued id and the fetcher's stored oaidGet, because
 * both are shared between tests.
 */
package com.quatetia.seeplusearn.sdk

import android.os.Build
import com.bun.miitmdid.core.MdidSdkHelper
import com.quaralix.sdk.huya.ConnectivityService
import com.quaralix.sdk.huya.DeviceInfo
import com.quaralix.sdk.huya.ServiceRegistryImpl
import com.quaralix.sdk.huya.base.sdk.HYServiceRegistry
import com.quaralix.sdk.huya.embedded.kslite.OaidFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.thread

/** Embedded SDK: device report, OAID, service registry. */
@RunWith(RobolectricTestRunner::class)
class SdkTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // No MSA id is queued and no OAID is stored, so each test sets up only what it needs.
        MdidSdkHelper.nextOaid = null
        OaidFetcher.oaidGet = ""
    }

    @Test
    fun deviceReportCarriesDeviceFieldsAndLeavesOutNetworkGaps() {
        val info = DeviceInfo()
        // Initialised with the application and a null second argument.
        info.init(app, null)
        // The cast to a string map is unchecked, hence the suppression.
        @Suppress("UNCHECKED_CAST")
        val report = info.deviceInfo as Map<String, String>
        assertEquals(Build.MODEL, report["model"])
        assertEquals(Build.BRAND, report["brand"])
        assertEquals(Build.VERSION.RELEASE, report["os_version"])
        // rom_size must be digits only.
        assertTrue(report["rom_size"]!!.matches(Regex("\\d+")))
        // resolution must be two numbers joined by "x".
        assertTrue(report["resolution"]!!.matches(Regex("\\d+x\\d+")))
        assertEquals(Locale.getDefault().language, report["system_language"])
        assertEquals(TimeZone.getDefault().id, report["system_timezone"])
        // gateway has no source and the access-network lookup always fails: both are left out
        assertFalse(report.containsKey("gateway"))
        assertFalse(report.containsKey("access_network"))
    }

    @Test
    fun fetchOaidTakesTheMsaCallbackIdAndKeepsItOverALaterEmptyOne() {
        // Robolectric's maker is none of the vendors, so the MSA fallback runs
        MdidSdkHelper.nextOaid = "msa-oaid-1"
        // Records the start time so the elapsed time of the fetch can be checked.
        val start = System.nanoTime()
        OaidFetcher.fetchOaid(app)
        assertEquals("msa-oaid-1", OaidFetcher.oaidGet)
        // Dividing the nanosecond difference by 1,000,000 gives milliseconds, and the fetch must
        // finish in under 2000.
        assertTrue((System.nanoTime() - start) / 1_000_000 < 2000)

        // An empty id from a later callback must not replace the stored one.
        MdidSdkHelper.nextOaid = ""
        OaidFetcher.fetchOaid(app)
        assertEquals("msa-oaid-1", OaidFetcher.oaidGet)
    }

    @Test
    fun vendorServiceThatNeverConnectsGivesWayToTheMsaId() {
        // Robolectric binds the ASUS service but never hands over a binder
        ShadowBuild.setManufacturer("asus")
        // The MSA id that should win once the vendor service gives up.
        MdidSdkHelper.nextOaid = "msa-oaid-2"
        // A daemon thread means a fetch that hangs cannot keep the test JVM alive.
        val fetch = thread(isDaemon = true) { OaidFetcher.fetchOaid(app) }
        // Waits up to ten seconds for the fetch to return.
        fetch.join(10_000)
        // A thread still alive here would mean the fetch never gave up on the vendor service.
        assertFalse(fetch.isAlive)
        assertEquals("msa-oaid-2", OaidFetcher.oaidGet)
    }

    @Test
    fun registryRefusesBeforeSetupAndGivesBackARegisteredService() {
        // Clearing the provider puts the registry back in its state before setup.
        HYServiceRegistry.provider = null
        // A lookup without a provider throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { HYServiceRegistry.getService(ConnectivityService::class.java) }
        val service = object : ConnectivityService {}
        // register returns the registry itself, so it can be chained straight into
        // initServiceProvider.
        HYServiceRegistry.initServiceProvider(ServiceRegistryImpl().register(ConnectivityService::class.java, service))
        // The lookup gives back the same instance that was registered, not a copy.
        assertSame(service, HYServiceRegistry.getService(ConnectivityService::class.java))
    }
}
