/*
 * Runs one ad load step. It points the shared fetcher holder at this step's fetcher, tags the
 * request with the step's name and index, reports the start, and then fetches an ad under a
 * timeout. A preloaded ad becomes a LoadedAdResult. A thrown LoadException or a returned AdFailure
 * is handed, together with a freshly created requester loader, to adLoader and wrapped in an
 * AdLoadResult.
 */
package dramerex

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.withTimeout
import unnamed.AdConfig
import unnamed.AdLoadListener
import unnamed.AdLoadPair
import unnamed.AdLoadResult
import unnamed.AdLoader
import unnamed.LoadException
import unnamed.LoadedAd

public class AdLoadStep(
    name: String,
    ordinal: Int,
    private val requester: AdRequester,
    private val config: AdConfig,
    private val adParams: AdParams,
    private val fetcher: AdFetcher,
    listener: AdLoadListener,
    private val settings: AdSettings,
    private val adLoader: AdLoader
) : AdLoadStepBase(name, ordinal, fetcher, listener) {

    override suspend fun load(): Any {
        // Make this step's fetcher the current one and tag its request with this step.
        val holder = fetcherHolder()
        holder.fetcher = stepFetcher
        val requestInfo = stepFetcher.requestInfo
        requestInfo.stepName = stepName
        requestInfo.stepIndex = stepIndex
        stepListener.onLoadStart()

        val fetchedAd = try {
            // The setting is read as a millisecond count, with five minutes passed as the default.
            // withTimeout cancels the fetch if it runs longer than that.
            val timeout = settings.get("gads:load_timeout:milliseconds", 5.minutes) { it.milliseconds }
            withTimeout(timeout) {
                fetcher.fetch(this@AdLoadStep, adParams)
            }
        } catch (ex: LoadException) {
            val requesterAdLoader = requester.create()
            val adFailure = AdFailureHolder(ex, 1)
            adLoader.load(adFailure, requesterAdLoader)
            return AdLoadResult(AdLoadPair(adFailure, requesterAdLoader))
        }
        // The when has no else branch, so the compiler accepts it only because these two cases
        // cover every value the fetch can return.
        return when (fetchedAd) {
            is PreloadedAd -> {
                val preloadedAd = fetchedAd.value as LoadedAd
                LoadedAdResult(preloadedAd, this)
            }
            is AdFailure -> {
                val requesterAdLoader = requester.create()
                adLoader.load(fetchedAd, requesterAdLoader)
                AdLoadResult(AdLoadPair(fetchedAd, requesterAdLoader))
            }
        }
    }
}
