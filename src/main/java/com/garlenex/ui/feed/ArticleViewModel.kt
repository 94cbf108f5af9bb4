/*
 * Loads a feed of articles and side modules from a Repository and publishes the results to three
 * LiveData streams: a phone list, a tablet list, and a suggested-module list. attachRepository
 * must run first because it sets the repository, and it starts the first load when nothing has
 * been published yet. loadUpdates runs in viewModelScope and either fetches the first page or
 * follows loadMoreLink to the next page. A first page is interleaved with the side modules before
 * publishUpdateItems splits it across the streams. loadMoreLink and totalEntries are state kept
 * between calls.
 */
package com.garlenex.ui.feed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.data.UpdateItem
import com.garlenex.model.rest.bean.Article
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.FeedResponse
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull
import kotlinx.coroutines.launch

class ArticleViewModel(app: Application) : GoldstarAppViewModel(app) {
    val phoneArticles = MutableLiveData<Result>()
    val tabletArticles = MutableLiveData<Result>()
    val suggestedModule = MutableLiveData<Result>()

    /**
     * Reading this before attachRepository throws UninitializedPropertyAccessException, so
     * loadUpdates and isFacebookConnectNeeded depend on that call coming first.
     */
    private lateinit var repository: Repository
    /**
     * Null means there is no next page, so loadUpdates(false) does nothing until a fresh start
     * sets it again.
     */
    private var loadMoreLink: String? = null
    /**
     * Set only on a fresh start, and null when the feed request failed.
     */
    var totalEntries: Int? = null

    sealed class Result {
        /**
         * On a fresh start fullList and difference hold the same items; when paging, fullList is
         * the list from the previous success and difference holds only the new page.
         */
        class PhoneArticleSuccess(val fullList: List<UpdateItem>, val difference: List<UpdateItem>, val freshStart: Boolean) : Result()
        class TabletArticleSuccess(val fullList: List<UpdateItem>, val difference: List<UpdateItem>, val freshStart: Boolean) : Result()
        class SuggestedModuleSuccess(val items: List<UpdateItem>) : Result()
        class Error(private val error: Throwable?): Result()
    }

    fun attachRepository(repository: Repository) {
        this.repository = repository

        // Only the first attach triggers a load, so attaching again to a ViewModel that already
        // has results does not refetch.
        if (phoneArticles.value == null) {
            loadUpdates(true)
        }
    }

    fun loadUpdates(freshStart: Boolean) {
        if (freshStart || loadMoreLink != null) {
            // On error, both the phone and tablet streams get Error; suggestedModule is left as it
            // was.
            val errorListener: ((Throwable) -> Unit)? = {
                phoneArticles.value = Result.Error(it)
                tabletArticles.value = Result.Error(it)
            }
            viewModelScope.launch {
            try {
            // The labelled run block returns the items and the fresh flag; paging leaves early
            // through return@load with the flag set to false.
            val result: Pair<List<UpdateItem>?, Boolean>? = run load@{
                var response: FeedResponse? = null
                val updateItems = ArrayList<UpdateItem>()
                try {
                    response = if (freshStart)  {
                        repository.getFeed()
                    } else {
                        repository.getFeedPage(loadMoreLink)
                    }

                    response?.let {
                        if (it.articles.isNotEmpty()) {
                            // Paging stops when a page comes back with no articles; otherwise the
                            // link is kept with every "news/" removed, so "news/feed?p=2" becomes
                            // "feed?p=2".
                            loadMoreLink = it.loadMoreLink
                            loadMoreLink = loadMoreLink?.replace("news/", "")
                        } else {
                            loadMoreLink = null
                        }
                    }
                } catch (e: Exception) {
                    // After the error is published, a fresh start still goes on with a null
                    // response, so publishUpdateItems later replaces the Error with a list that
                    // holds the header and any modules that loaded.
                    errorListener?.invoke(e)
                    response = null
                }

                if (freshStart) {
                    // Each side request has its own try, so one failure only drops that module and
                    // logs it.
                    val upcomingPurchases = try {
                        repository.getUpcomingPurchases(null)?.purchases
                    } catch (e: Exception) {
                        LogUtil.logError(javaClass.simpleName, "Error getting upcoming purchases", e)
                        null
                    }
                    val suggestedVenues = try {
                        repository.getSuggestedVenues()?.venues
                    } catch (e: Exception) {
                        LogUtil.logError(javaClass.simpleName, "Error getting suggested venues", e)
                        null
                    }
                    val categories: List<Category>? = try {
                        repository.getSuggestedCategories()
                    } catch (e: Exception) {
                        LogUtil.logError(javaClass.simpleName, "Error getting suggested categories", e)
                        null
                    }
                    val friends: List<User>? = try {
                        repository.fetchPeopleToFollow()?.users
                    } catch (e: Exception) {
                        LogUtil.logError(javaClass.simpleName, "Error getting users to follow", e)
                        null
                    }

                    // The header always comes first and carries the total, which is null if the
                    // feed failed.
                    updateItems.add(UpdateItem(response?.totalEntries, UpdateItem.Type.HEADER))
                    totalEntries = response?.totalEntries

                    val articles: List<Article>? = response?.articles
                    // i is shared by every placement below, and getOrNull skips slots past the
                    // end. With 10 articles and Facebook needed, the order is 0-1, connect, 2-3,
                    // venues, 4-5, categories, 6-7, friends, 8-9. Without Facebook, it is 0-1,
                    // venues, 2-3, categories, 4-5, friends, 6-9.
                    var i = 0

                    if (!upcomingPurchases.isNullOrEmpty()) {
                        updateItems.add(UpdateItem(upcomingPurchases, UpdateItem.Type.UPCOMING_PURCHASES))
                    }

                    // add first two articles
                    articles?.let { a ->
                        a.getOrNull(i++)?.let { updateItems.add(UpdateItem(it, UpdateItem.Type.UPDATE)) }
                        a.getOrNull(i++)?.let { updateItems.add(UpdateItem(it, UpdateItem.Type.UPDATE)) }
                    }


                    if (isFacebookConnectNeeded()) {
                        updateItems.add(UpdateItem(null, UpdateItem.Type.FACEBOOK_CONNECT))

                        // two more articles
                        articles?.let { a ->
                            a.getOrNull(i++)?.let { updateItems.add(UpdateItem(it, UpdateItem.Type.UPDATE)) }
                            a.getOrNull(i++)?.let { updateItems.add(UpdateItem(it, UpdateItem.Type.UPDATE)) }
                        }
                    }

                    if (!suggestedVenues.isNullOrEmpty()) {
                        updateItems.add(UpdateItem(suggestedVenues, UpdateItem.Type.SUGGESTED_VENUES))
                    }

                    // two more articles
                    articles?.let { a ->
                        a.getOrNull(i++)?.let { updateItems.add(UpdateItem(it, UpdateItem.Type.UPDATE)) }
                    }
                    articles?.let { a ->
                        a.getOrNull(i++)?.let { updateItems.add(UpdateItem(it, UpdateItem.Type.UPDATE)) }
                    }

                    if (!categories.isNullOrEmpty()) {
                        updateItems.add(UpdateItem(categories, UpdateItem.Type.SUGGESTED_CATEGORIES))
                    }

                    // two more articles
                    articles?.let { a ->
                        a.getOrNull(i++)?.let { updateItems.add(UpdateItem(it, UpdateItem.Type.UPDATE)) }
                    }
                    articles?.let { a ->
                        a.getOrNull(i++)?.let { updateItems.add(UpdateItem(it, UpdateItem.Type.UPDATE)) }
                    }

                    if (!friends.isNullOrEmpty()) {
                        updateItems.add(UpdateItem(friends, UpdateItem.Type.SUGGESTED_FRIENDS))
                    }

                    // The getOrNull(i) check keeps subList from throwing when the feed had fewer
                    // articles than were already placed.
                    articles?.let { a ->
                        if (a.getOrNull(i) != null) {
                            // add the rest of the articles
                            a.subList(i, a.size).map { UpdateItem(it, UpdateItem.Type.UPDATE) }.let {
                                updateItems.addAllIfNotNull(it)
                            }
                        }
                    }
                } else {
                    // loading more: only the next page of articles
                    val articles = response?.articles?.map { UpdateItem(it, UpdateItem.Type.UPDATE) }
                    // A null response gives a null list, which publishUpdateItems ignores, so
                    // nothing is published for that page.
                    return@load Pair(articles, false)
                }

                Pair(updateItems, freshStart)
            }
                val items = result?.first
                val fresh = result?.second ?: false

                publishUpdateItems(items, fresh)
            } catch (it: Throwable) {
                errorListener?.invoke(it)
            }
            }
        }
    }

    // publish the loaded UpdateItems to the LiveData
    private fun publishUpdateItems(newUpdateItems: List<UpdateItem>?, freshList: Boolean) {
        // A null list publishes nothing.
        newUpdateItems?.let { updateItems ->
            if (freshList) {
                // easy, just make the new list the full list
                phoneArticles.value = Result.PhoneArticleSuccess(updateItems.toMutableList(), updateItems, true)
                // The tablet stream gets only article items; the header and modules are dropped.
                updateItems.filter { it.type == UpdateItem.Type.UPDATE }.let {
                    tabletArticles.value = Result.TabletArticleSuccess(it.toMutableList(), it, true)
                }

                // update the suggested module
                updateItems.filter {
                    // The modules are pulled out in feed order. sortedBy on a Boolean puts false
                    // before true, and the sort is stable, so FACEBOOK_CONNECT moves to the end
                    // while the others keep their order. For example, [FACEBOOK_CONNECT,
                    // SUGGESTED_VENUES] becomes [SUGGESTED_VENUES, FACEBOOK_CONNECT].
                    it.type == UpdateItem.Type.UPCOMING_PURCHASES ||
                            it.type == UpdateItem.Type.SUGGESTED_VENUES ||
                            it.type == UpdateItem.Type.SUGGESTED_CATEGORIES ||
                            it.type == UpdateItem.Type.SUGGESTED_FRIENDS ||
                            it.type == UpdateItem.Type.FACEBOOK_CONNECT
                }
                        .sortedBy {
                            // facebook connect goes after the other modules
                            it.type == UpdateItem.Type.FACEBOOK_CONNECT
                        }
                        .let {
                            suggestedModule.value = Result.SuggestedModuleSuccess(it)
                        }
            } else {
                // keep the previous full list and pass the new items as the difference
                val fullList = (phoneArticles.value as? Result.PhoneArticleSuccess)?.fullList ?: updateItems.toMutableList()
                phoneArticles.value = Result.PhoneArticleSuccess(fullList, updateItems, false)

                val fullTabletList = (tabletArticles.value as? Result.TabletArticleSuccess)?.fullList ?: updateItems.toMutableList()
                tabletArticles.value = Result.TabletArticleSuccess(fullTabletList, updateItems, false)
            }
        }
    }

    /**
     * False when there is no current user; true only for a user who is not connected to Facebook.
     */
    private fun isFacebookConnectNeeded() = repository.getCurrentUser()?.let { !it.connectedToFacebook } ?: false
}
