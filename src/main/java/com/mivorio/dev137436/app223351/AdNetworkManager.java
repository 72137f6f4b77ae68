/*
 * Keeps one static slot per ad network and fans the host activity's start, resume and pause events
 * out to every filled slot, in a fixed order from primaryNetwork to iconNetwork. As a
 * FallbackListener it also walks a numbered fallback sequence. resetFallbackIndex rewinds the
 * shared position to 0, and each getNextFallbackNetwork call moves it forward and may show a
 * network inside a container found under the given view. All fields are static, so every instance
 * and every caller share the same slots and position.
 */
package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.view.View;

/**
 * Instances carry no state of their own; a new instance passed as a listener still reads and moves
 * the same static fallback position.
 */
public final class AdNetworkManager implements FallbackListener {
    /**
     * With this constant false, the static initializer keeps base at 0 and the first test in the
     * fallback loop is true for every index.
     */
    private static final boolean debugEnabled = false;
    private static final boolean testModeEnabled = false;
    /**
     * Network slots start null and each dispatch method skips a null slot, so a network takes part
     * in lifecycle forwarding only once it is stored here. getNextFallbackNetwork fills
     * leadBoltNetwork on demand.
     */
    private static PrimaryNetwork primaryNetwork;
    private static SecondaryNetwork secondaryNetwork;
    private static TertiaryNetwork tertiaryNetwork;
    private static QuaternaryNetwork quaternaryNetwork;
    private static InactiveBannerNetwork bannerNetwork;
    private static InterstitialNetwork interstitialNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static NativeNetwork nativeNetwork;
    private static InactiveVideoNetwork videoNetwork;
    private static OfferwallNetwork offerwallNetwork;
    private static InactiveOfferwallNetwork offerwallFallbackNetwork;
    private static PushNetwork pushNetwork;
    private static InactiveNativeNetwork nativeFallbackNetwork;
    private static InactiveInterstitialNetwork bannerFallbackNetwork;
    private static IconNetwork iconNetwork;
    /**
     * Shared fallback position: 0 after class load or resetFallbackIndex. It is raised by one on
     * entry to each getNextFallbackNetwork call that gets a non-null view, whether or not a
     * network is then found.
     */
    private static int currentFallbackIndex;
    /**
     * Per-network index fields; the static initializer sets each to -1 except unusedIndex, which
     * it sets to 0.
     */
    private static int admobIndex;
    private static int adcolonyIndex;
    private static int chartboostIndex;
    private static int vungleIndex;
    private static int appLovinIndex;
    private static int inMobiIndex;
    private static int unusedIndex;
    private static int millennialIndex;
    private static int mopubIndex;
    private static int facebookIndex;
    private static int startAppIndex;
    private static int tapjoyIndex;
    private static int unityIndex;
    private static int airpushIndex;
    private static int revmobIndex;
    private static int heyzapIndex;
    private static int amazonIndex;
    private static int smaatoIndex;
    private static int yahooIndex;
    private static int greystripeIndex;
    private static int adwhirlIndex;
    private static int jumptapIndex;
    private static int pollfishIndex;
    private static int appbrainIndex;
    private static int twentyFifthIndex;
    private static int twentySixthIndex;
    private static int twentySeventhIndex;
    private static int twentyEighthIndex;
    private static int twentyNinthIndex;
    private static int thirtiethIndex;
    /**
     * Highest position the fallback loop will scan; a position above it ends the scan with no
     * network.
     */
    private static final int maxFallbackIndex;
    private static boolean fallbackActive;

    static {
        AdNetworkManager.admobIndex = -1;
        AdNetworkManager.adcolonyIndex = -1;
        AdNetworkManager.chartboostIndex = -1;
        AdNetworkManager.vungleIndex = -1;
        AdNetworkManager.appLovinIndex = -1;
        AdNetworkManager.inMobiIndex = -1;
        AdNetworkManager.unusedIndex = 0;
        AdNetworkManager.millennialIndex = -1;
        AdNetworkManager.mopubIndex = -1;
        AdNetworkManager.facebookIndex = -1;
        AdNetworkManager.startAppIndex = -1;
        AdNetworkManager.tapjoyIndex = -1;
        AdNetworkManager.unityIndex = -1;
        AdNetworkManager.airpushIndex = -1;
        AdNetworkManager.revmobIndex = -1;
        AdNetworkManager.heyzapIndex = -1;
        AdNetworkManager.amazonIndex = -1;
        AdNetworkManager.smaatoIndex = -1;
        AdNetworkManager.yahooIndex = -1;
        AdNetworkManager.greystripeIndex = -1;
        AdNetworkManager.adwhirlIndex = -1;
        AdNetworkManager.jumptapIndex = -1;
        AdNetworkManager.pollfishIndex = -1;
        AdNetworkManager.appbrainIndex = -1;
        AdNetworkManager.twentyFifthIndex = -1;
        AdNetworkManager.twentySixthIndex = -1;
        AdNetworkManager.twentySeventhIndex = -1;
        AdNetworkManager.twentyEighthIndex = -1;
        AdNetworkManager.twentyNinthIndex = -1;
        AdNetworkManager.thirtiethIndex = -1;
        AdNetworkManager.fallbackActive = false;
        // maxFallbackIndex is max(base, 9). With debugEnabled false, base is 0 and the result is
        // 9; base 1 would also give 9, so the scan limit is 9 either way.
        int base = 0;
        if(AdNetworkManager.debugEnabled) {
            base = 1;
        }

        maxFallbackIndex = Math.max(base, 9);
    }

    public AdNetworkManager() {
        super();
    }

    /**
     * Calls onActivityStart on each non-null slot in field order, primary first and icon last.
     * There is no try block, so an exception from one network stops the calls to every network
     * after it.
     */
    static void dispatchActivityStart(Activity activity) {
        if(AdNetworkManager.primaryNetwork != null) {
            AdNetworkManager.primaryNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.secondaryNetwork != null) {
            AdNetworkManager.secondaryNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.tertiaryNetwork != null) {
            AdNetworkManager.tertiaryNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.quaternaryNetwork != null) {
            AdNetworkManager.quaternaryNetwork.onActivityStart(activity);
        }

        // The Inactive* types in these slots override none of the lifecycle methods, so these
        // calls run AdNetwork's own versions.
        if(AdNetworkManager.bannerNetwork != null) {
            AdNetworkManager.bannerNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.interstitialNetwork != null) {
            AdNetworkManager.interstitialNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.leadBoltNetwork != null) {
            AdNetworkManager.leadBoltNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.nativeNetwork != null) {
            AdNetworkManager.nativeNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.videoNetwork != null) {
            AdNetworkManager.videoNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.offerwallNetwork != null) {
            AdNetworkManager.offerwallNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.offerwallFallbackNetwork != null) {
            AdNetworkManager.offerwallFallbackNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.pushNetwork != null) {
            AdNetworkManager.pushNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.nativeFallbackNetwork != null) {
            AdNetworkManager.nativeFallbackNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.bannerFallbackNetwork != null) {
            AdNetworkManager.bannerFallbackNetwork.onActivityStart(activity);
        }

        if(AdNetworkManager.iconNetwork != null) {
            AdNetworkManager.iconNetwork.onActivityStart(activity);
        }
    }

    /**
     * Visits the same fifteen slots as the dispatch methods but only copies each non-null one into
     * a local, so no network method is called and no state changes.
     */
    static void checkNetworksA() {
        if(AdNetworkManager.primaryNetwork != null) {
            PrimaryNetwork network = AdNetworkManager.primaryNetwork;
        }

        if(AdNetworkManager.secondaryNetwork != null) {
            SecondaryNetwork network = AdNetworkManager.secondaryNetwork;
        }

        if(AdNetworkManager.tertiaryNetwork != null) {
            TertiaryNetwork network = AdNetworkManager.tertiaryNetwork;
        }

        if(AdNetworkManager.quaternaryNetwork != null) {
            QuaternaryNetwork network = AdNetworkManager.quaternaryNetwork;
        }

        if(AdNetworkManager.bannerNetwork != null) {
            InactiveBannerNetwork network = AdNetworkManager.bannerNetwork;
        }

        if(AdNetworkManager.interstitialNetwork != null) {
            InterstitialNetwork network = AdNetworkManager.interstitialNetwork;
        }

        if(AdNetworkManager.leadBoltNetwork != null) {
            LeadBoltNetwork network = AdNetworkManager.leadBoltNetwork;
        }

        if(AdNetworkManager.nativeNetwork != null) {
            NativeNetwork network = AdNetworkManager.nativeNetwork;
        }

        if(AdNetworkManager.videoNetwork != null) {
            InactiveVideoNetwork network = AdNetworkManager.videoNetwork;
        }

        if(AdNetworkManager.offerwallNetwork != null) {
            OfferwallNetwork network = AdNetworkManager.offerwallNetwork;
        }

        if(AdNetworkManager.offerwallFallbackNetwork != null) {
            InactiveOfferwallNetwork network = AdNetworkManager.offerwallFallbackNetwork;
        }

        if(AdNetworkManager.pushNetwork != null) {
            PushNetwork network = AdNetworkManager.pushNetwork;
        }

        if(AdNetworkManager.nativeFallbackNetwork != null) {
            InactiveNativeNetwork network = AdNetworkManager.nativeFallbackNetwork;
        }

        if(AdNetworkManager.bannerFallbackNetwork != null) {
            InactiveInterstitialNetwork network = AdNetworkManager.bannerFallbackNetwork;
        }

        if(AdNetworkManager.iconNetwork != null) {
            IconNetwork network = AdNetworkManager.iconNetwork;
        }
    }

    /**
     * Same order and null skipping as dispatchActivityStart, forwarding onActivityResume instead.
     * A network stored between a start and a resume gets the resume without having seen the start.
     */
    static void dispatchActivityResume(Activity activity) {
        if(AdNetworkManager.primaryNetwork != null) {
            AdNetworkManager.primaryNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.secondaryNetwork != null) {
            AdNetworkManager.secondaryNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.tertiaryNetwork != null) {
            AdNetworkManager.tertiaryNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.quaternaryNetwork != null) {
            AdNetworkManager.quaternaryNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.bannerNetwork != null) {
            AdNetworkManager.bannerNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.interstitialNetwork != null) {
            AdNetworkManager.interstitialNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.leadBoltNetwork != null) {
            AdNetworkManager.leadBoltNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.nativeNetwork != null) {
            AdNetworkManager.nativeNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.videoNetwork != null) {
            AdNetworkManager.videoNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.offerwallNetwork != null) {
            AdNetworkManager.offerwallNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.offerwallFallbackNetwork != null) {
            AdNetworkManager.offerwallFallbackNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.pushNetwork != null) {
            AdNetworkManager.pushNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.nativeFallbackNetwork != null) {
            AdNetworkManager.nativeFallbackNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.bannerFallbackNetwork != null) {
            AdNetworkManager.bannerFallbackNetwork.onActivityResume(activity);
        }

        if(AdNetworkManager.iconNetwork != null) {
            AdNetworkManager.iconNetwork.onActivityResume(activity);
        }
    }

    /**
     * Same as checkNetworksA: reads each non-null slot into a local and calls nothing on it.
     */
    static void checkNetworksB() {
        if(AdNetworkManager.primaryNetwork != null) {
            PrimaryNetwork network = AdNetworkManager.primaryNetwork;
        }

        if(AdNetworkManager.secondaryNetwork != null) {
            SecondaryNetwork network = AdNetworkManager.secondaryNetwork;
        }

        if(AdNetworkManager.tertiaryNetwork != null) {
            TertiaryNetwork network = AdNetworkManager.tertiaryNetwork;
        }

        if(AdNetworkManager.quaternaryNetwork != null) {
            QuaternaryNetwork network = AdNetworkManager.quaternaryNetwork;
        }

        if(AdNetworkManager.bannerNetwork != null) {
            InactiveBannerNetwork network = AdNetworkManager.bannerNetwork;
        }

        if(AdNetworkManager.interstitialNetwork != null) {
            InterstitialNetwork network = AdNetworkManager.interstitialNetwork;
        }

        if(AdNetworkManager.leadBoltNetwork != null) {
            LeadBoltNetwork network = AdNetworkManager.leadBoltNetwork;
        }

        if(AdNetworkManager.nativeNetwork != null) {
            NativeNetwork network = AdNetworkManager.nativeNetwork;
        }

        if(AdNetworkManager.videoNetwork != null) {
            InactiveVideoNetwork network = AdNetworkManager.videoNetwork;
        }

        if(AdNetworkManager.offerwallNetwork != null) {
            OfferwallNetwork network = AdNetworkManager.offerwallNetwork;
        }

        if(AdNetworkManager.offerwallFallbackNetwork != null) {
            InactiveOfferwallNetwork network = AdNetworkManager.offerwallFallbackNetwork;
        }

        if(AdNetworkManager.pushNetwork != null) {
            PushNetwork network = AdNetworkManager.pushNetwork;
        }

        if(AdNetworkManager.nativeFallbackNetwork != null) {
            InactiveNativeNetwork network = AdNetworkManager.nativeFallbackNetwork;
        }

        if(AdNetworkManager.bannerFallbackNetwork != null) {
            InactiveInterstitialNetwork network = AdNetworkManager.bannerFallbackNetwork;
        }

        if(AdNetworkManager.iconNetwork != null) {
            IconNetwork network = AdNetworkManager.iconNetwork;
        }
    }

    /**
     * Forwards onActivityPause in the same slot order, so earlier networks are paused before later
     * ones. A throwing network leaves the networks after it unpaused.
     */
    static void dispatchActivityPause(Activity activity) {
        if(AdNetworkManager.primaryNetwork != null) {
            AdNetworkManager.primaryNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.secondaryNetwork != null) {
            AdNetworkManager.secondaryNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.tertiaryNetwork != null) {
            AdNetworkManager.tertiaryNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.quaternaryNetwork != null) {
            AdNetworkManager.quaternaryNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.bannerNetwork != null) {
            AdNetworkManager.bannerNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.interstitialNetwork != null) {
            AdNetworkManager.interstitialNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.leadBoltNetwork != null) {
            AdNetworkManager.leadBoltNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.nativeNetwork != null) {
            AdNetworkManager.nativeNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.videoNetwork != null) {
            AdNetworkManager.videoNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.offerwallNetwork != null) {
            AdNetworkManager.offerwallNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.offerwallFallbackNetwork != null) {
            AdNetworkManager.offerwallFallbackNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.pushNetwork != null) {
            AdNetworkManager.pushNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.nativeFallbackNetwork != null) {
            AdNetworkManager.nativeFallbackNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.bannerFallbackNetwork != null) {
            AdNetworkManager.bannerFallbackNetwork.onActivityPause(activity);
        }

        if(AdNetworkManager.iconNetwork != null) {
            AdNetworkManager.iconNetwork.onActivityPause(activity);
        }
    }

    static void noOp() {
    }

    /**
     * Rewinds the shared position to 0, so the next getNextFallbackNetwork call scans from
     * position 1 again.
     */
    @Override
    public final void resetFallbackIndex() {
        String message = "resetting mCurrentFallbackIndex from " + AdNetworkManager.currentFallbackIndex + " to 0";
        AdNetworkManager.currentFallbackIndex = 0;
    }

    /**
     * Advances the shared position by one and scans upward from it for a network to show inside
     * view. A null view returns at once and leaves the position unchanged.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View view) {
        if(view == null) {
            return;
        }

        String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + AdNetworkManager.currentFallbackIndex;
        String startMessage = "getNextFallbackNetwork starting from: " + (AdNetworkManager.currentFallbackIndex + 1);
        // The position is stored before the scan, so even a scan that finds nothing leaves it one
        // higher. Repeated calls keep climbing until resetFallbackIndex is called.
        int index = AdNetworkManager.currentFallbackIndex + 1;
        AdNetworkManager.currentFallbackIndex = index;
        AdNetwork network;
        // Walks the slots after the current one; LeadBolt is the only network that can be picked.
        while(true) {
            // A position past maxFallbackIndex (9) ends the scan with no network, which skips both
            // blocks below.
            if(index > AdNetworkManager.maxFallbackIndex) {
                network = null;
                break;
            }

            // With debugEnabled false this test is true for every index. For a start position of
            // 0, the loop steps through 1 to 9, reaches 10 and leaves with network null. The
            // LeadBolt branch needs debugEnabled true and index -1 together.
            if(!AdNetworkManager.debugEnabled || index != -1) {
                ++index;
                continue;
            }

            // On a match the shared position jumps to the matched index. The LeadBolt instance is
            // created on first use and reused after that.
            AdNetworkManager.currentFallbackIndex = index;
            if(AdNetworkManager.leadBoltNetwork == null) {
                AdNetworkManager.leadBoltNetwork = new LeadBoltNetwork();
            }

            network = AdNetworkManager.leadBoltNetwork;
            String chosenMessage = "chose LeadBolt, index: " + index;
            break;
        }

        // Before it is shown, the chosen network gets this manager as its listener and is marked
        // as a fallback.
        if(network != null) {
            network.listener = this;
            network.isFallback = true;
        }

        if(network != null) {
            // The container is looked up under view by the network's getOrder() value; if the
            // lookup returns null, nothing is shown.
            View container = ViewHelper.findView(view, network.getOrder());
            if(container != null) {
                network.tryShowAt(activity, container);
            }
        }
    }
}
