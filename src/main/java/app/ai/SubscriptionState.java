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
    /** Checkout links of the account reply, keyed "plan/cycle" (e.g. "basic/monthly"). */
    public final Map<String, String> checkout;
    /** The account's licence key ("license_key"); a new one replaces the stored key. */
    public final String checkoutId;
    /** When the subscription ends ("current_period_end"), an ISO date-time. */
    public final String checkoutUrl;
    public final List<ChatSettings> devices;
    public final Integer deviceLimit;
    /** When the monthly quota resets ("resets_at"), an ISO date-time. */
    public final String period;
    /** The account's e-mail ("email"); null in NONE and UNKNOWN. */
    public final String plan;
    /** Monthly characters of each plan ("plans"), keyed by plan. */
    public final Map planQuotas;
    /**
     * Boxed so an absent quota or usage stays null and is not read as zero.
     */
    public final Integer quotaChars;
    public final String subscription;
    public final Integer usedChars;

    public SubscriptionState(String plan, String subscription, String checkoutUrl, Integer quotaChars, Integer usedChars, String period, List devices, Integer deviceLimit, String checkoutId, Map<String, String> checkout, Map<String, Integer> planQuotas) {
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
