package app.ai;

import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

/**
 * Snapshot of plan, quota, checkout and device data; NONE and UNKNOWN are shared instances that
 * set only subscription.
 */
public final class SubscriptionState {
    public static final SubscriptionState NONE = new SubscriptionState("none");
    public static final SubscriptionState UNKNOWN = new SubscriptionState("unknown");
    public final Map checkout;
    public final String checkoutId;
    public final String checkoutUrl;
    public final List devices;
    public final Integer deviceLimit;
    public final String period;
    public final String plan;
    public final Map planQuotas;
    /**
     * Boxed so an absent quota or usage stays null and is not read as zero.
     */
    public final Integer quotaChars;
    public final String subscription;
    public final Integer usedChars;

    public SubscriptionState(String plan, String subscription, String checkoutUrl, Integer quotaChars, Integer usedChars, String period, List devices, Integer deviceLimit, String checkoutId, Map checkout, Map planQuotas) {
        Intrinsics.checkNotNullParameter(subscription, "subscription");
        Intrinsics.checkNotNullParameter(devices, "devices");
        Intrinsics.checkNotNullParameter(checkout, "checkout");
        Intrinsics.checkNotNullParameter(planQuotas, "planQuotas");
        this.plan = plan;
        this.subscription = subscription;
        this.checkoutUrl = checkoutUrl;
        this.quotaChars = quotaChars;
        this.usedChars = usedChars;
        this.period = period;
        this.devices = devices;
        this.deviceLimit = deviceLimit;
        this.checkoutId = checkoutId;
        this.checkout = checkout;
        this.planQuotas = planQuotas;
    }

    /**
     * Backs NONE and UNKNOWN: plan, quota, usage, period and checkout fields stay null, so callers
     * must handle null.
     */
    public SubscriptionState(String subscription) {
        this(null, subscription, null, null, null, null, kotlin.collections.CollectionsKt.emptyList(), null, null, kotlin.collections.MapsKt.emptyMap(), kotlin.collections.MapsKt.emptyMap());
    }
}
