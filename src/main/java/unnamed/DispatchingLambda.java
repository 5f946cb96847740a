/*
 * Runs one of several unrelated actions, chosen by the kind byte, with first and second holding
 * that action's two inputs. The branches build a table from alternative names to element indexes,
 * drive the shared interstitial ad state in AdmobHelper, remove a registry listener, restyle an
 * action card, finish work by id, and start a rewarded-ad load. Any other kind unregisters a
 * network listener. Cases 0, 2 and 3 share AdmobHelper.lock and its state, queue and ad fields, so
 * a request queued in case 0 is answered when case 2 runs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.global.CloudRewardedAd;
import net.telrario.officereader.global.RewardedAdPreloader;

public final class DispatchingLambda implements Task {
    /**
     * Selects the branch of invoke, and first and second are cast to that branch's types.
     */
    public final byte kind;
    public final Object first;
    public final Object second;

    public DispatchingLambda(Object object, Object object2, byte by2) {
        this.kind = by2;
        this.first = object;
        this.second = object2;
    }

    /**
     * Builds the kind 5 action, holding the card as first and the dialog as second.
     */
    public DispatchingLambda(ActionSheetFragment actionSheetFragment, MaterialCardView materialCardView, ActionMenuDialog actionMenuDialog) {
        this.kind = (byte)5;
        this.first = materialCardView;
        this.second = actionMenuDialog;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 8: {
                // An element counts only if exactly one of its annotations is an AlternativeNames.
                // A name claimed twice throws and cites both elements: if elements 0 and 1 both
                // list "a", the second put fails and the message names element 0 through the
                // stored index.
                ElementDescriptor descriptor = (ElementDescriptor)this.first;
                JsonFormat format = (JsonFormat)this.second;
                Map map = new LinkedHashMap<>();
                JsonNamingChecks.validate(format, descriptor);
                int count = descriptor.elementCount();
                for (int index = 0; index < count; index++) {
                    Iterable annotations = (Iterable)descriptor.elementAnnotations(index);
                    ArrayList matches = new ArrayList<>();
                    for (Object annotation : annotations) {
                        if (annotation instanceof AlternativeNames) {
                            matches.add(annotation);
                        }
                    }
                    AlternativeNames alternativeNames = (AlternativeNames)(matches.size() == 1 ? matches.get(0) : null);
                    if (alternativeNames != null) {
                        String[] names = alternativeNames.names();
                        if (names != null) {
                            for (String name : names) {
                                String kindName;
                                if (Equality.areEqual(descriptor.getKind(), DescriptorKinds.ENUM)) {
                                    kindName = "enum value";
                                } else {
                                    kindName = "property";
                                }
                                if (map.containsKey(name)) {
                                    throw new JsonSchemaException("The suggested name '" + name + "' for " + kindName + " " + descriptor.elementName(index)
                                            + " is already one of the names for " + kindName + " "
                                            + descriptor.elementName(((Number)MapLookup.getValue(name, map)).intValue()) + " in " + descriptor);
                                }
                                map.put(name, index);
                            }
                        }
                    }
                }
                // An empty result is returned as the shared EmptyMaps instance.
                return map.isEmpty() ? EmptyMaps.INSTANCE : map;
            }
            case 0: {
                AdmobHelper.AdLoadRequest request = (AdmobHelper.AdLoadRequest)this.first;
                Context activity = (Activity)this.second;
                AdmobHelper.INSTANCE.getClass();
                Unit unit = Unit.INSTANCE;
                // An ineligible request is detached and gets no delivery; an eligible one is
                // attached before anything can deliver to it.
                boolean eligible = request.isEligible();
                if (!eligible) {
                    request.detach();
                    return unit;
                }
                request.attach();
                AdmobHelper helper = AdmobHelper.INSTANCE;
                Context context = activity.getApplicationContext();
                context.getClass();
                helper.getClass();
                // With no ad available for the application context, the request gets null at once
                // and the shared state is not touched.
                if (!AdmobHelper.isAdAvailable(context)) {
                    request.deliver(null);
                    return unit;
                }
                AdmobHelper.InterstitialAdState state;
                // The state is read and the request queued under the lock, since case 2 takes and
                // clears the queue under it; delivery and the load start run outside it, so
                // callbacks never hold the lock.
                synchronized (AdmobHelper.lock) {
                    state = AdmobHelper.interstitialState;
                    switch (state) {
                        case IDLE:
                        case FAILED:
                            AdmobHelper.interstitialState = AdmobHelper.InterstitialAdState.LOADING;
                            AdmobHelper.pendingRequests.add(request);
                            break;
                        case LOADING:
                            AdmobHelper.pendingRequests.add(request);
                            break;
                        default:
                            break;
                    }
                }
                // Acts on the state read under the lock: READY delivers the held ad, LOADING
                // leaves delivery to case 2, CONSUMED answers null, and IDLE or FAILED, just moved
                // to LOADING, start the load, initializing the SDK first if needed.
                switch (state) {
                    case READY: {
                        request.deliver(AdmobHelper.interstitialAd);
                        return unit;
                    }
                    case LOADING: {
                        return unit;
                    }
                    case CONSUMED: {
                        request.deliver(null);
                        return unit;
                    }
                    case IDLE:
                    case FAILED: {
                        if (AdmobHelper.isInitialized) {
                            AdmobHelper.loadInterstitialAd();
                            return unit;
                        }
                        Context applicationContext = activity.getApplicationContext();
                        applicationContext.getClass();
                        AdmobHelper.initAdmobAd(applicationContext);
                        return unit;
                    }
                    default:
                        SwitchErrors.unmatchedBranch();
                        return null;
                }
            }
            case 1: {
                // The callback is queued before the compareAndSet, so it is kept whichever caller
                // starts initialization.
                Consumer callback = (Consumer)this.first;
                Context context = (Context)this.second;
                AdmobHelper.INSTANCE.getClass();
                if (!OfficeApp.isSupportWebView) {
                    callback.accept(Boolean.FALSE);
                    return Unit.INSTANCE;
                }
                if (AdmobHelper.isInitialized) {
                    callback.accept(Boolean.TRUE);
                    return Unit.INSTANCE;
                }
                AdmobHelper.initCallbacks.add(callback);
                AdmobHelper helper = AdmobHelper.INSTANCE;
                Context applicationContext = context.getApplicationContext();
                applicationContext.getClass();
                helper.getClass();
                // Only the first caller flips initStarted and starts the init thread; later
                // callers just wait in initCallbacks.
                if (!AdmobHelper.initStarted.compareAndSet(false, true)) return Unit.INSTANCE;
                Thread thread = new Thread(new ContextRunnable(applicationContext, (byte)0), "mobile-ads-init");
                thread.start();
                return Unit.INSTANCE;
            }
            case 2: {
                // Publishes a load outcome: the ad and state are stored and the queue is copied
                // and emptied under the lock, then each queued request receives the ad outside it.
                LoadedInterstitial ad = (LoadedInterstitial)this.first;
                AdmobHelper.InterstitialAdState state = (AdmobHelper.InterstitialAdState)this.second;
                List requests;
                synchronized (AdmobHelper.lock) {
                    AdmobHelper.loadInProgress = false;
                    AdmobHelper.interstitialAd = ad;
                    AdmobHelper.interstitialState = state;
                    ArrayList pending = AdmobHelper.pendingRequests;
                    requests = CollectionUtils.toList(pending);
                    pending.clear();
                }
                for (AdmobHelper.AdLoadRequest request : (List<AdmobHelper.AdLoadRequest>)requests) {
                    // A throwing request is logged so the rest still get their delivery.
                    try {
                        request.deliver(ad);
                    }
                    catch (Throwable throwable) {
                        ErrorLogger.log(throwable);
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Unit unit = Unit.INSTANCE;
                AdmobHelper.InterstitialAdEventCallbackImpl callback = (AdmobHelper.InterstitialAdEventCallbackImpl)this.first;
                FullScreenAdError error = (FullScreenAdError)this.second;
                // If the tracker has already ended, nothing happens; otherwise the ad is dropped
                // and the state set to FAILED, so the next case 0 request starts a new load.
                boolean ended = callback.tracker.getEnded();
                if (ended) {
                    return unit;
                }
                callback.tracker.onFailed();
                synchronized (AdmobHelper.lock) {
                    AdmobHelper.interstitialAd = null;
                    AdmobHelper.interstitialState = AdmobHelper.InterstitialAdState.FAILED;
                }
                callback.release();
                String message = error.message;
                callback.complete(false);
                return unit;
            }
            case 4: {
                RegistryHandle handle = (RegistryHandle)this.first;
                ResultPair pair = (ResultPair)this.second;
                ListenerRegistry registry = handle.registry;
                synchronized (registry.lock) {
                    // remove is false for an unregistered pair, so onStop runs only when a real
                    // removal empties the registry.
                    if (registry.listeners.remove(pair) && registry.listeners.isEmpty()) {
                        registry.onStop();
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                Unit unit = Unit.INSTANCE;
                MaterialCardView card = (MaterialCardView)this.first;
                ActionMenuDialog dialog = (ActionMenuDialog)this.second;
                // Passes the negation of card.i.
                ActionSheetFragment.styleCard(card, !card.i, dialog);
                return unit;
            }
            case 6: {
                WorkController controller = (WorkController)this.first;
                UUID id = (UUID)this.second;
                WorkStore store = controller.store;
                store.getClass();
                // Runs the kind 5 WorkRunnable for the id in a store transaction, then schedules
                // the finalizer.
                store.runInTransaction(new WorkRunnable(controller, id, (byte)5));
                WorkFinalizer.schedule(controller.settings, controller.store, controller.runners);
                return Unit.INSTANCE;
            }
            case 7: {
                Unit unit = Unit.INSTANCE;
                CloudRewardedAd.Request request = (CloudRewardedAd.Request)this.first;
                Boolean initialized = (Boolean)this.second;
                // A completed or already loading request is left alone, so repeated invocations
                // start at most one load.
                if (request.completed || request.loadStarted) return unit;
                if (!initialized) {
                    request.finish(false, CloudRewardedAd.Failure.INITIALIZATION, null);
                    return unit;
                }
                if (!request.isConfigured()) {
                    request.finish(false, CloudRewardedAd.Failure.NOT_READY, null);
                    return unit;
                }
                // Flagging the load as started before the 45000 ms (45 second) timeout makes later
                // invocations return early.
                request.loadStarted = true;
                request.startTimeout(AdStage.LOAD, 45000L);
                try {
                    RewardedAdPreloader preloader = request.preloader;
                    if (preloader == null) {
                        // A null preloader always ends in a throw here, which the catch turns into
                        // a LOAD failure.
                        Equality.throwUninitialized("preloader");
                        throw null;
                    }
                    preloader.waiters.add(request);
                    preloader.start();
                    request.onPreloadedAvailable$N_Office_Reader_app_release();
                }
                catch (Throwable throwable) {
                    request.finish(false, CloudRewardedAd.Failure.LOAD, null);
                }
                return unit;
            }
        }
        // When the last listener leaves, the shared callback is unregistered and the cached
        // network, capabilities and registered flag are reset under the same lock, so the next
        // registration starts over.
        Earth listener = (Earth)this.first;
        ConnectivityManager connectivityManager = (ConnectivityManager)this.second;
        synchronized (NetworkCallbackRegistry.lock) {
            Map listeners = NetworkCallbackRegistry.listeners;
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                WorkLogger.get().debug(ConstraintTags.TAG, "NetworkRequestConstraintController unregister shared callback");
                connectivityManager.unregisterNetworkCallback(NetworkCallbackRegistry.sharedCallback);
                NetworkCallbackRegistry.lastNetwork = null;
                NetworkCallbackRegistry.lastCapabilities = null;
                NetworkCallbackRegistry.registered = false;
            }
        }
        return Unit.INSTANCE;
    }
}
