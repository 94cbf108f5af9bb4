package com.garlenex.browse

import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.ui.MainFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScratchBrowseTest {
    val out = File("target-jobs-browse/scratch")
    fun step(app: AppDriver, name: String, block: () -> Unit) {
        try { block(); app.settle() } catch (t: Throwable) { println("!! $name failed: $t"); t.printStackTrace(System.out) }
        app.show(name, out)
        fun dump(fm: androidx.fragment.app.FragmentManager, ind: String) {
            fm.fragments.forEach { f -> println("FRAG $ind${f.javaClass.simpleName} added=${f.isAdded} visible=${f.isVisible} id=${f.id} tag=${f.tag}"); if (f.isAdded) dump(f.childFragmentManager, "$ind  ") }
            println("FRAG ${ind}backstack=${fm.backStackEntryCount}")
        }
        dump((app.activity as androidx.fragment.app.FragmentActivity).supportFragmentManager, "")
    }

    @Test
    fun explore() {
        TestServer.signIn()
        val app = AppDriver.launch()
        app.answerPermission(false)
        repeat(10) { if ((app.activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.none { it is MainFragment }) app.settle() }
        app.show("start", out)
        val main = app.activity.let { it as androidx.fragment.app.FragmentActivity }.supportFragmentManager
            .fragments.first { it is MainFragment } as MainFragment
        step(app, "listings") { main.listingsViewModel.showListingsEvent.value = true }
        (System.getProperty("scratch.steps") ?: "").split(";").filter { it.isNotBlank() }.forEach { s ->
            val (verb, arg) = s.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            step(app, s) {
                when (verb) {
                    "tap" -> app.tap(arg)
                    "type" -> app.type(arg.substringBefore("="), arg.substringAfter("="))
                    "back" -> app.back()
                    "event" -> main.showEvent(Event(id = arg.toInt(), self = HALLink("${TestServer.server.baseUrl()}/events/$arg")))
                    "home" -> main.childFragmentManager.beginTransaction().replace(MainFragment.containerId, com.garlenex.ui.listings.HomeFragment()).commit()
                    "promo" -> println("PROMO " + main.listingsViewModel.territory.value?.slug + " " + kotlinx.coroutines.runBlocking { com.garlenex.repository.Repository.getInstance(app.activity).getListingPromoCards(main.listingsViewModel.territory.value?.slug) })
                    "map" -> println("MAP " + main.listingsViewModel.mapResult.value?.listingItems?.mapValues { it.value.map { e -> e.id } } + " err=" + main.listingsViewModel.mapError.value)
                    "all" -> {
                        fun walk(v: android.view.View, d: Int) {
                            val name = if (v.id == android.view.View.NO_ID) "" else runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("?")
                            val t = (v as? android.widget.TextView)?.text?.toString()?.take(60) ?: ""
                            println("V " + " ".repeat(d) + v.javaClass.simpleName + " #" + name + " vis=" + v.visibility + " shown=" + v.isShown + " h=" + v.height + " " + t)
                            if (v is android.view.ViewGroup && !(v is androidx.recyclerview.widget.RecyclerView && d > 30)) (0 until v.childCount).forEach { walk(v.getChildAt(it), d + 1) }
                        }
                        walk(app.activity.window.decorView, 0)
                    }
                    "evm" -> {
                        val f = (app.activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.last { it is com.garlenex.ui.detail.event.EventFragment }
                        val vm = androidx.lifecycle.ViewModelProvider(f)[com.garlenex.ui.detail.event.EventViewModel::class.java]
                        println("EVM event=" + vm.eventLiveData.value?.id + " star=" + vm.eventLiveData.value?.star + " starData=" + vm.starData.value?.star + " busy=" + vm.busyState.value + " desc=" + vm.descriptionText.value + " addr=" + vm.addressText.value + " time=" + vm.timeText.value + " sub=" + vm.subtitleText.value + " rev=" + vm.featuredReviewData.value + " loc=" + vm.locationData.value + " other=" + vm.otherEvents.value?.size + " ov=" + vm.otherVenueEvents.value + " oa=" + vm.otherArtistEvents.value + " media=" + vm.slideshowMedia.value)
                        println("EVM hasObs desc=" + vm.descriptionText.hasObservers() + " title=" + vm.titleText.hasObservers() + " active=" + vm.descriptionText.hasActiveObservers())
                    }
                    "items" -> println("ITEMS " + main.listingsViewModel.listingsState.value?.listingItems?.map { it.javaClass.simpleName })
                    else -> app.settle()
                }
            }
        }
    }
}
