/*
 * Drives each overlay controller directly against a shadowed AdWebView and compares the scripts it
 * evaluates. Every message passes through evaluateJavascript, so the shadow's last evaluated
 * script is exactly what the page last received. The helpers build the expected dispatch and
 * invokeJs texts the same way AdWebView does. mark() makes "nothing sent" checkable, and
 * runMainFor advances the main looper's virtual clock for delayed posts. Every ad uses callback id
 * cb, whose reward action counts grants in rewards.
 */
package com.lormetix.adn.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.lormetix.adn.ad.AdType;
import com.lormetix.adn.callback.CallbackRegistry;
import com.lormetix.adn.config.RemoteConfig;
import com.lormetix.adn.lib.callback.RewardCallback;
import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.model.RewardSettings;
import com.lormetix.adn.web.AdWebView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayControllersTest {

    /**
     * This script text is one no controller ever produces, so finding it as the last script proves
     * that nothing was sent after it.
     */
    private static final String MARK = "mark()";

    private AdWebView webView;
    private int rewards;

    @Before
    public void setUp() {
        webView = new AdWebView(RuntimeEnvironment.getApplication());
        // The registry is a static map that outlives each test. Re-registering cb in every setUp
        // binds it to the current instance, so rewards starts from zero in each test.
        CallbackRegistry.register("cb", (RewardCallback) () -> argument -> rewards++);
    }

    private static AdInfo ad(AdType type, String placementId, boolean autoReward) {
        // Auto reward is the only thing that varies. useRewardDuration is false, so countdowns
        // start from the 30000 ms duration and never from 9000.
        return new AdInfo("cb", type, placementId, new RewardSettings(autoReward), false, 9000, 30000);
    }

    private String page() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Marks the page, so that a call which sends nothing leaves the mark as the last script. */
    private void mark() {
        webView.evaluateJavascript(MARK, null);
    }

    /**
     * Quotes the JSON text the way callScript does. For example, dispatched("timeLeft", 17) gives
     * dispatch("{\"timeLeft\":17}"). It builds one field only, so messages with two fields are
     * written out by hand.
     */
    private static String dispatched(String key, Object value) throws Exception {
        return "dispatch(" + JSONObject.quote(new JSONObject().put(key, value).toString()) + ")";
    }

    private static String invoked(String text) {
        return "invokeJs(" + JSONObject.quote(text) + ")";
    }

    private static void runMainFor(long millis) {
        // Runs the main-looper tasks that fall due within the given span of virtual time, so
        // delayed messages become observable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void cardSwitcherExpandsAndCollapsesOnce() throws Exception {
        CardSwitcher switcher = new CardSwitcher(webView, ad(AdType.REWARDVIDEOAD, "p", true));
        mark();
        switcher.onCardState(CardState.FRONT_CARD_WITHOUT_TIP, false);
        // With no tip shown, FRONT_CARD_WITHOUT_TIP changes nothing, so the mark remains.
        assertEquals(MARK, page());

        switcher.onCardState(CardState.FRONT_CARD_WITH_TIP, false);
        // The first message of the expansion is sent at once. The second follows only after 100 ms
        // of looper time.
        assertEquals(dispatched("bigCardVis", 0), page());
        runMainFor(100);
        assertEquals(dispatched("smallCardVis", 2), page());
        mark();
        // The switcher has already expanded, so a repeat FRONT_CARD_WITH_TIP and the END_CARD
        // state both send nothing.
        switcher.onCardState(CardState.FRONT_CARD_WITH_TIP, false);
        switcher.onCardState(CardState.END_CARD, false);
        assertEquals(MARK, page());

        // With tipShown true, the same state collapses the cards. This sends the mirror pair,
        // smallCardVis first and bigCardVis after 100 ms.
        switcher.onCardState(CardState.FRONT_CARD_WITH_TIP, true);
        assertEquals(dispatched("smallCardVis", 0), page());
        runMainFor(100);
        assertEquals(dispatched("bigCardVis", 2), page());

        assertTrue(switcher.handlesAction("clickBottomCard"));
        assertFalse(switcher.handlesAction("clickAd"));
        // The single increment shows that grantReward reaches the callback registered under cb.
        switcher.grantReward();
        assertEquals(1, rewards);
    }

    @Test
    public void clickHandlerClaimsInteractionAreaOnlyWithoutAutoReward() {
        // The two handlers differ only in autoReward, which decides whether clickInteractionArea
        // is claimed.
        ClickHandler auto = new ClickHandler(webView, ad(AdType.REWARDVIDEOAD, "p", true));
        ClickHandler manual = new ClickHandler(webView, ad(AdType.REWARDVIDEOAD, "p", false));
        assertTrue(auto.handlesAction("clickAd"));
        assertFalse(auto.handlesAction("clickInteractionArea"));
        assertTrue(manual.handlesAction("clickInteractionArea"));
        assertFalse(manual.handlesAction("clickBottomCard"));

        manual.grantReward();
        assertEquals(1, rewards);
    }

    @Test
    public void closeButtonShowsOnceAfterTheDelayOfItsAdType() throws Exception {
        // RemoteConfig is static and keeps values between tests, so each test uses its own
        // placement names to avoid leaking values. Both keys are set here, and the reward ad's
        // delay comes out at 25000 ms, matching ts_rewardt in seconds.
        RemoteConfig.setValue("close-reward", "ts_ctst", 15);
        RemoteConfig.setValue("close-reward", "ts_rewardt", 25);
        CloseButtonController reward = new CloseButtonController(webView, ad(AdType.REWARDVIDEOAD, "close-reward", true));
        // The button is hidden in the constructor, so that message is already the last script
        // before any tick.
        assertEquals(dispatched("jsCloseVis", 2), page());
        reward.onTimerTickPlus(60000, 24999);
        assertEquals(dispatched("jsCloseVis", 2), page());
        // It appears on the first tick at or past 25000 ms. Later ticks send nothing, so it is
        // shown only once.
        reward.onTimerTickPlus(60000, 25000);
        assertEquals(dispatched("jsCloseVis", 0), page());
        mark();
        reward.onTimerTickPlus(60000, 26000);
        assertEquals(MARK, page());

        // No value is set for close-i, so an interstitial falls back to 3000 ms.
        assertEquals(3000, new CloseButtonController(webView, ad(AdType.UNIFIED_INTERSTITIAL_FULLSCREEN, "close-i", true)).delayMillis);
        // A null type gets 20000 ms even though close-reward has both keys set.
        assertEquals(20000, new CloseButtonController(webView, ad(null, "close-reward", true)).delayMillis);

        reward.grantReward();
        // The close button answers grantReward with an adClose event, in the format of
        // AdWebView.dispatch(JsEvent), and not with a reward.
        assertEquals("dispatch(" + JSONObject.quote("{\"type\":1,\"event\":\"adClose\"}") + ")", page());
        assertEquals(0, rewards);
        assertTrue(reward.handlesAction("clickToStore"));
    }

    @Test
    public void countdownSendsWholeSecondsLeftWhenTheyChange() throws Exception {
        CountdownTipController tip = new CountdownTipController(webView, ad(AdType.REWARDVIDEOAD, "p", true));
        // The constructor already sends the full 30 seconds.
        assertEquals(dispatched("timeLeft", 30), page());
        // 30000 − 12500 = 17500 ms, sent as 17 whole seconds.
        tip.onTimerTickPlus(30000, 12500);
        assertEquals(dispatched("timeLeft", 17), page());
        mark();
        // 30000 − 12900 = 17100 ms is still 17, and an unchanged value is not sent again.
        tip.onTimerTickPlus(30000, 12900);
        assertEquals(MARK, page());
        // 30000 − 31500 = −1500 ms is sent as −1 once the ad has run past its end.
        tip.onTimerTickPlus(30000, 31500);
        assertEquals(dispatched("timeLeft", -1), page());

        tip.onCardState(CardState.FRONT_CARD_WITHOUT_TIP, false);
        assertEquals(dispatched("countDownTipVis", 0), page());
        tip.onCardState(CardState.FRONT_CARD_WITH_TIP, false);
        assertEquals(dispatched("countDownTipVis", 2), page());

        // With useRewardDuration true, the countdown starts from rewardDuration: 9000 ms shows 9.
        new CountdownTipController(webView, new AdInfo("cb", null, "p", new RewardSettings(true), true, 9000, 30000));
        assertEquals(dispatched("timeLeft", 9), page());
        mark();
        // A 900 ms ad, under one whole second, sends no initial timeLeft.
        new CountdownTipController(webView, new AdInfo("cb", null, "p", new RewardSettings(true), false, 0, 900));
        assertEquals(MARK, page());
    }

    @Test
    public void endCardRevealsItsCloseButtonByTimerOrByTicks() throws Exception {
        RemoteConfig.setValue("end-reward", "skrect", 2);
        // skrect is 2 for this placement, which is the 2000 ms the close button waits for below.
        EndCardController byTimer = new EndCardController(webView, ad(AdType.REWARDVIDEOAD, "end-reward", true));
        // The constructor hides both parts in one message. This text is written by hand because
        // dispatched builds only one field.
        assertEquals("dispatch(" + JSONObject.quote("{\"jsEndCardVis\":2,\"jsEndCardClsVis\":2}") + ")", page());
        byTimer.onCardState(CardState.FRONT_CARD_WITH_TIP, true);
        byTimer.onCardState(CardState.END_CARD, false);
        assertEquals(dispatched("jsEndCardVis", 0), page());
        // At 1999 ms the close button is still hidden. The 1 ms that follows reaches 2000 ms, and
        // it appears.
        runMainFor(1999);
        assertEquals(dispatched("jsEndCardVis", 0), page());
        runMainFor(1);
        assertEquals(dispatched("jsEndCardClsVis", 0), page());

        // The interstitial has no skrect value and is revealed by ticks instead. The reveal falls
        // exactly at the 35000 ms tick, not at 34999.
        EndCardController byTicks = new EndCardController(webView, ad(AdType.UNIFIED_INTERSTITIAL_FULLSCREEN, "end-i", true));
        byTicks.onTimerTickPlus(60000, 10000);
        byTicks.onCardState(CardState.END_CARD, false);
        byTicks.onTimerTickPlus(60000, 30000);
        byTicks.onTimerTickPlus(60000, 34999);
        assertEquals(dispatched("jsEndCardVis", 0), page());
        byTicks.onTimerTickPlus(60000, 35000);
        assertEquals(dispatched("jsEndCardClsVis", 0), page());
    }

    @Test
    public void rewardCloseShowsOnlyOnTheFrontCardWithTipShown() throws Exception {
        RewardCloseController close = new RewardCloseController(webView, ad(AdType.REWARDVIDEOAD, "p", true));
        // On the front card with the tip, the button shows only while tipShown is true. The
        // END_CARD state hides it again, whatever tipShown is.
        close.onCardState(CardState.FRONT_CARD_WITH_TIP, true);
        assertEquals(dispatched("clickRewardCloseVis", 0), page());
        close.onCardState(CardState.FRONT_CARD_WITH_TIP, false);
        assertEquals(dispatched("clickRewardCloseVis", 2), page());
        close.onCardState(CardState.FRONT_CARD_WITH_TIP, true);
        close.onCardState(CardState.END_CARD, true);
        assertEquals(dispatched("clickRewardCloseVis", 2), page());
        assertFalse(close.handlesAction("clickAd"));
    }

    @Test
    public void rewardTipShowsHintAndSendsOnlyChangedFieldsThroughScript() throws Exception {
        RewardTipController tip = new RewardTipController(webView, ad(AdType.REWARDVIDEOAD, "p", true));
        tip.onCardState(CardState.END_CARD, false);
        // The end card shows the hint. rewardText keeps its initial text until the tip has been
        // shown on the front card.
        assertEquals(dispatched("countDownHintVis", 0), page());
        assertEquals("Tap to Play!", tip.rewardText);
        tip.onCardState(CardState.FRONT_CARD_WITH_TIP, true);
        assertEquals("Rewarding granted", tip.rewardText);
        tip.onCardState(CardState.FRONT_CARD_WITHOUT_TIP, false);
        assertEquals(dispatched("countDownHintVis", 2), page());

        // The text matches rewardText, so only the changed image field is sent, through invokeJs.
        // Sending the same pair again changes nothing and sends nothing.
        tip.updateRewardTip(new Pair<>("Rewarding granted", "a.png"));
        assertEquals(invoked(new JSONObject().put("rewardImg", "a.png").toString()), page());
        mark();
        tip.updateRewardTip(new Pair<>("Rewarding granted", "a.png"));
        assertEquals(MARK, page());

        assertTrue(tip.handlesAction("clickRewardTip"));
        tip.grantReward();
        assertEquals(1, rewards);
    }

    @Test
    public void rewardTriggerFiresOnceOnEndCardOrOnTicksPastTheDelay() {
        RewardTriggerController trigger = new RewardTriggerController(webView, ad(AdType.REWARDVIDEOAD, "p", true));
        // END_CARD with tipShown true does not trigger the reward, and neither does the tick at
        // 22000 ms in that state.
        trigger.onCardState(CardState.END_CARD, true);
        trigger.onTimerTickPlus(60000, 22000);
        assertEquals(0, rewards);
        trigger.onCardState(CardState.FRONT_CARD_WITHOUT_TIP, false);
        trigger.onTimerTickPlus(60000, 19999);
        assertEquals(0, rewards);
        // The reward fires on the first tick at 20000 ms, the delay when placement p has no
        // configured value. The later tick and END_CARD leave the count at 1, so it fires only
        // once.
        trigger.onTimerTickPlus(60000, 20000);
        assertEquals(1, rewards);
        trigger.onTimerTickPlus(60000, 21000);
        trigger.onCardState(CardState.END_CARD, false);
        assertEquals(1, rewards);

        RewardTriggerController onEndCard = new RewardTriggerController(webView, ad(AdType.REWARDVIDEOAD, "p", true));
        onEndCard.onCardState(CardState.END_CARD, false);
        onEndCard.onTimerTickPlus(60000, 30000);
        // The counter is shared and already at 1, so 2 means this controller fired once through
        // END_CARD or its tick.
        assertEquals(2, rewards);

        RewardTriggerController manual = new RewardTriggerController(webView, ad(AdType.REWARDVIDEOAD, "p", false));
        manual.onCardState(CardState.END_CARD, false);
        manual.onTimerTickPlus(60000, 30000);
        // Without auto reward, neither END_CARD nor any tick grants a reward.
        assertEquals(2, rewards);
    }
}
