/*
 * Builds the home screen's list of content sections and publishes it through the sections
 * LiveData. loadContent picks a territory once, can refetch the section names, then fetches the
 * promo section and the first page of every named section in parallel. Results are published in
 * order, with failed or empty sections dropped. Paging cursors and in-flight flags are kept in
 * maps keyed by section type; loadMoreContent uses them to append later pages into sections
 * already published. reset clears everything so that needsLoad returns true again.
 */
package com.garlenex.ui.listings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.graphql.adapter.ContentSectionResponse
import com.garlenex.model.rest.bean.Territory
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.ignoreValues
import com.garlenex.util.logError
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class HomeViewModel(private val repository: Repository): GoldstarViewModel() {

	private var territory: Territory? = null
	private var loading = false

	val sections = MutableLiveData<List<ContentSection>>()

	private val cursors = mutableMapOf<String, String?>()
	private val loadingTypes = mutableMapOf<String, Boolean>()
	private var contentInfos = emptyList<ContentInfo>()

	private suspend fun getContentSection(info: ContentInfo, cursor: String?): ContentSection? {
		return try {
			// Each request asks for 5 items, and a missing territory is sent as id 0.
			val sectionData = repository.getDiscoverySectionData(info.sectionType, 5, territory?.id ?: 0, false, cursor)
			// A cursor is kept only while hasMore is true; a null entry stops loadMoreContent from
			// paging that type.
			if (sectionData?.hasMore == true)
				cursors[info.sectionType] = sectionData.cursor
			else
				cursors[info.sectionType] = null

			when (sectionData) {
				is ContentSectionResponse.EventData -> ContentSection.Events(info, sectionData.count, false, sectionData.events.toMutableList())
				is ContentSectionResponse.CategoryData -> ContentSection.Categories(info, sectionData.count, false, sectionData.categories.toMutableList())
				else -> null
			}

		}
		catch (e: Throwable) {
			logError(this, "Error getting content for type $info", e)
			null
		}
	}

	private suspend fun getDiscoverySectionNames() {
		contentInfos = repository.getDiscoverySectionNames(territory?.id ?: 0)?.map {
			ContentInfo(it.header?.title ?: "", it.name, it.content?.nodes?.firstOrNull()?.__typename)
		} ?: emptyList()
		ignoreValues(this, "Sections: ${contentInfos.map { it.sectionType }}")
	}

	private suspend fun getPromosForTerritory(): ContentSection? {
		return try {
			val promos = repository.getHomePromoCards(territory?.slug)
			if (promos.isNotEmpty()) ContentSection.Promos(ContentInfo("", "promo", "promoCard"), promos.size, false, promos)
			else null
		}
		catch (e: Throwable) {
			logError(this, "Error getting promo content for home", e)
			null
		}
	}

	fun cancelLoading() {
		viewModelScope.coroutineContext.cancelChildren()
		loading = false
	}

	fun loadContent(reload: Boolean) {
		// Cancelling first stops older jobs, including loadMoreContent ones, from writing into
		// state that is about to be cleared.
		viewModelScope.coroutineContext.cancelChildren()
		cursors.clear()
		loadingTypes.clear()
		sections.value = listOf()

		viewModelScope.launch {
			loading = true
			try {
				if (territory == null) {
					// The territory is fetched only once and then reused; the location territory
					// wins over the profile one.
					territory = repository.getLocationTerritory() ?: repository.getProfileTerritory()
				}

				// Without reload, the previously fetched contentInfos are reused, so if they are
				// empty only promos can appear.
				if (reload) {
					// Placeholder sections shown while the real content loads
					sections.value = (0..1).map { ContentSection.Events(ContentInfo("", "", null), 0, true, mutableListOf()) }
					getDiscoverySectionNames()
				}

				val results = contentInfos.map {
					async {
						getContentSection(it, null)
					}
				}.toMutableList()
				// The promo job goes in at index 0; awaiting in list order keeps the published
				// order fixed whatever order the jobs finish in.
				results.add(0, async { getPromosForTerritory() })
				sections.value = results.mapNotNull { it.await() }
			}
			catch (e: Throwable) {
				logError(this, "Error getting section types", e)
			}
			finally {
				loading = false
			}
		}
	}

	@Suppress("UNCHECKED_CAST")
	fun <T: ContentSection> loadMoreContent(section: T, callback: (T) -> Unit) {
		// Paging needs a live cursor and no request already in flight for the same section type.
		if (cursors[section.info.sectionType] != null && (loadingTypes[section.info.sectionType] != true)) {
			loadingTypes[section.info.sectionType] = true
			viewModelScope.launch {
				try {
					val cursor = cursors[section.info.sectionType]
					val result = getContentSection(section.info, cursor)
					result?.also { contentSection ->
						val current = sections.value?.firstOrNull { it.info.sectionType == section.info.sectionType }
						current?.also {
							if (it is ContentSection.Events && contentSection is ContentSection.Events) {
								// New items are appended to the lists inside the already published
								// section, so sections.value itself is not reassigned.
								it.events.addAll(contentSection.events)
							}
							else if (it is ContentSection.Categories && contentSection is ContentSection.Categories) {
								it.categories.addAll(contentSection.categories)
							}
							callback(it as T)
						}
					}
				}
				catch (e: Throwable) {
					logError(this, "Error getting more for content type ${section.info.sectionType}", e)
					// Dropping the cursor stops further paging for this type until loadContent
					// clears the map.
					cursors[section.info.sectionType] = null
				}
				finally {
					loadingTypes[section.info.sectionType] = false
				}
			}
		}
	}

	fun reset() {
		cancelLoading()
		// Null, unlike the empty list that loadContent sets, makes needsLoad return true.
		sections.value = null
		cursors.clear()
		loadingTypes.clear()
		contentInfos = emptyList()
	}

	fun needsLoad(): Boolean = !loading && sections.value == null

}
