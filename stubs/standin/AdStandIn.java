/*
 * Stand-in for the ad services the game shows (a Vungle rewarded video and an interstitial ad):
 * an ad is ready once loaded; showing it uses it up and ends at once, the rewarded video as a
 * completed view.
 */
package standin;

public final class AdStandIn {
    /** Told when a shown ad closes; completed tells whether the reward was earned. */
    public interface AdListener {
        void onAdEnd(boolean completed);
    }

    private final boolean mRewarded;
    private volatile boolean mReady;

    public AdStandIn(boolean rewarded) {
        mRewarded = rewarded;
    }

    public void load() {
        mReady = true;
    }

    public boolean isReady() {
        return mReady;
    }

    /** An ad that is not ready is not shown. */
    public void show(AdListener listener) {
        if (mReady) {
            mReady = false;
            listener.onAdEnd(mRewarded);
        }
    }
}
