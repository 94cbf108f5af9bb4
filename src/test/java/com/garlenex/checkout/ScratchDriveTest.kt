package com.garlenex.checkout

// SCRATCH (jobs-checkout): exploratory driver, deleted before hand-over.
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlinx.coroutines.async

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScratchDriveTest {
    @Test
    fun drive() {
        val steps = (System.getProperty("xsteps") ?: return).split(";").map { it.trim() }.filter { it.isNotEmpty() }
        val out = File("target-jobs-checkout/scratch").apply { deleteRecursively(); mkdirs() }
        if (System.getProperty("xlog") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        if (System.getProperty("xsignin") != "no") TestServer.signIn()
        var app = AppDriver.launch()
        app.answerPermission(false)
        repeat(40) { if (app.texts().none { it == "Your tickets" || it.startsWith("[emailEt") }) app.settle() }
        app.show("start", out)
        for (step in steps) {
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (verb) {
                    "tap" -> app.tap(arg)
                    "type" -> app.type(arg.substringBefore("="), arg.substringAfter("="))
                    "back" -> app.back()
                    "wait" -> app.settle()
                    "sleep" -> { Thread.sleep(arg.toLong()); app.settle() }
                    "paid" -> TestServer.server.setBillingPaid(arg == "true")
                    "holdlife" -> TestServer.server.setHoldLifetime(java.time.Duration.ofSeconds(arg.toLong()))
                    "checkout" -> {
                        androidx.fragment.app.FragmentManager.enableDebugLogging(System.getProperty("xfmlog") != null)
                        val a = app.activity as com.garlenex.ui.MainActivity
                        com.garlenex.helper.CheckoutHelper.startCheckout(com.garlenex.GoldstarApplication.app.repository, a,
                            a.supportFragmentManager.fragments.last(),
                            com.garlenex.model.rest.bean.ShowInfo(showLink = TestServer.server.baseUrl() + "/shows/" + arg, showId = arg.toInt()))
                        app.settle()
                    }
                    "start" -> { app = AppDriver.start(android.content.Intent().setClassName(app.activity, arg)) }
                    "dump" -> {
                        val a = app.activity as androidx.fragment.app.FragmentActivity
                        val f = a.supportFragmentManager.fragments.filterIsInstance<com.garlenex.ui.checkout.CheckoutParentFragment>().lastOrNull()
                        val vm = f?.viewModel
                        println("DUMP show=${vm?.show?.id} event=${vm?.event?.id} inv=${vm?.inventories?.size} offers=${vm?.offerMap?.size} hold=${vm?.hold?.id} claims=${vm?.hold?.claims?.size} pm=${vm?.paymentMethod?.type} due=${vm?.getTotalDue()} fulfillment=${vm?.fulfillment?.firstName}")
                        println("DUMP backstack=" + (0 until a.supportFragmentManager.backStackEntryCount).map { a.supportFragmentManager.getBackStackEntryAt(it).name })
                        println("DUMP fragments=" + a.supportFragmentManager.fragments.map { it.javaClass.simpleName } + " children=" + f?.childFragmentManager?.fragments?.map { it.javaClass.simpleName })
                    }
                    "fid" -> {
                        val t0 = System.currentTimeMillis()
                        val a = kotlinx.coroutines.runBlocking { kotlinx.coroutines.withTimeoutOrNull(8000) { com.garlenex.helper.FirebaseHelper.InstanceId.getInstanceId() } }
                        val t1 = System.currentTimeMillis()
                        val b = kotlinx.coroutines.runBlocking { kotlinx.coroutines.withTimeoutOrNull(8000) { com.garlenex.helper.FirebaseHelper.InstanceId.getAppInstanceId() } }
                        println("FID instanceId=$a (${t1 - t0} ms) appInstanceId=$b (${System.currentTimeMillis() - t1} ms)")
                    }
                    "acct" -> { (app.activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.beginTransaction().replace(com.garlenex.R.id.container, com.garlenex.ui.profile.AccountSettingsFragment()).addToBackStack(null).commit(); app.settle() }
                    "next" -> { val n = org.robolectric.Shadows.shadowOf(app.activity.application).nextStartedActivity; println("NEXT ${n?.component}"); if (n != null) app = AppDriver.start(n) }
                    "fid2" -> {
                        val t0 = System.currentTimeMillis()
                        val job = kotlinx.coroutines.GlobalScope.async(kotlinx.coroutines.Dispatchers.IO) { com.garlenex.helper.FirebaseHelper.InstanceId.getAppInstanceId() }
                        while (!job.isCompleted && System.currentTimeMillis() - t0 < 20000) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(50) }
                        Thread.getAllStackTraces().forEach { (t, st) -> if (st.any { it.className.contains("measurement") || it.className.contains("firebase") || it.className.contains("gms") }) { println("THREAD ${t.name}"); st.take(25).forEach { println("    $it") } } }
                        println("FID2 done=${job.isCompleted} after ${System.currentTimeMillis() - t0} ms")
                    }
                    "run" -> { Class.forName(arg.substringBefore("#")).getMethod(arg.substringAfter("#"), AppDriver::class.java).invoke(null, app); app.settle() }
                    else -> error("unknown step: $step")
                }
            } catch (e: Throwable) { println("!! step $step failed: $e"); e.printStackTrace(System.out) }
            app.answerPermission(false)
            app.show(step, out)
        }
    }
}
