/*
 * Does the host's part under Robolectric: the game schedules and cancels notifications and
 * reports to the ad SDK, and the ad player loads an ad page and drives the overlay controllers.
 * Run it with: mvn -q test -Dtest=HostExample
 */
package com.soldevia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.lormetix.adn.ad.AdType;
import com.lormetix.adn.ads.LormeTixPrivacyConfiguration;
import com.lormetix.adn.callback.CallbackRegistry;
import com.lormetix.adn.file.FileAdLoader;
import com.lormetix.adn.lib.callback.RewardCallback;
import com.lormetix.adn.managers.LormeTixAdSdk;
import com.lormetix.adn.media.timer.TimerTickListener;
import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.model.RewardSettings;
import com.lormetix.adn.overlay.*;
import com.lormetix.adn.request.model.AdRequest;
import com.lormetix.adn.web.AdWebView;
import com.soldevia.lormetix.LormeTixBridge;
import com.soldevia.sdk.notifications.LocalNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Runs under Robolectric, so the activity, alarm and notification services and web views are
 * shadowed in the JVM. run() prints each step rather than asserting, so the output is read by eye.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // An activity built through its lifecycle serves as the Context for the notification calls
        // and both web views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== Local notifications");
        // One minute ahead, because schedule refuses a past trigger with "triggerAtMs must be in
        // the future.", as the notification tests show.
        long at = System.currentTimeMillis() + 60_000;
        // Both ids share one trigger time. Each request goes in as JSON text, and the JSON text
        // that schedule answers is printed as it comes back.
        for (String id : new String[] {"daily", "weekly"}) {
            System.out.println("schedule: " + LocalNotificationManager.schedule(activity, new JSONObject()
                    .put("requestId", "req-" + id).put("notificationId", id).put("title", "Your " + id + " chest")
                    .put("body", "Come back and open it!").put("triggerAtMs", at).toString()));
        }
        // Cancelling weekly removes its alarm and stored entry, which leaves daily's alarm as the
        // only one to fire.
        System.out.println("cancel: " + LocalNotificationManager.cancel(activity,
                "{\"requestId\":\"req-cancel\",\"notificationId\":\"weekly\"}"));
        // The shadow alarm manager never fires on its own. The next scheduled alarm is fired by
        // hand, and the main looper is then idled so its broadcast is delivered and the
        // notification posted before the list is read.
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Only notifications that were actually posted appear here, each shown by the title and
        // body it was given.
        for (Notification posted : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("posted: " + shadowOf(posted).getContentTitle() + " / " + shadowOf(posted).getContentText());
        }

        System.out.println("== Ad SDK bridge");
        // The notification tests show that this sets the SDK's static userConsent to TRUE and
        // doNotSell to FALSE.
        LormeTixBridge.applyPrivacy(true, false);
        System.out.println("privacy: consent=" + LormeTixPrivacyConfiguration.userConsent
                + " doNotSell=" + LormeTixPrivacyConfiguration.doNotSell);
        // The bridge packs these eight arguments into one map and appends it to the SDK
        // singleton's uploads list. Index 0 is therefore this call, since it is the only upload in
        // this run.
        LormeTixBridge.uploadInformation(1, "med-42", System.currentTimeMillis(), "level_end", "unit-7",
                "placement-1", "lormetix", 0.012);
        System.out.println("uploaded: " + LormeTixAdSdk.getInstance().uploads.get(0));

        System.out.println("== File ad loader");
        File file = File.createTempFile("ad-page", ".html");
        file.deleteOnExit();
        Files.write(file.toPath(), "<html><body>Tap to play</body></html>".getBytes(StandardCharsets.UTF_8));
        // The accessor serves only this exact string, and AdRenderer reads the request's URL. The
        // two must match or render throws FileNotFoundException.
        String url = "https://ads.example/ad/1.html";
        AdWebView loaded = new AdWebView(activity);
        // AdLoader.load hands back the renderer that createRenderer builds over the loader's
        // accessor. render then reads the page and loads it as text/html, with the URL as its
        // base.
        FileAdLoader.fromFile(file, url).load(new AdRequest(url)).render(loaded);
        System.out.println("rendered " + shadowOf(loaded).getLastLoadDataWithBaseURL().baseUrl + ": "
                + shadowOf(loaded).getLastLoadDataWithBaseURL().data);

        System.out.println("== Overlay controllers");
        // AdWebView.invokeJs and both dispatch methods end in evaluateJavascript. This override
        // therefore prints every overlay message as script text instead of running it.
        AdWebView page = new AdWebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                System.out.println("page <- " + script);
            }
        };
        // Registered under reward-1, the callback id of the ad below. The outer lambda is
        // fireReward and the inner one is the Action it returns.
        CallbackRegistry.register("reward-1", (RewardCallback) () -> argument -> System.out.println("reward callback: reward delivered"));
        // This is a reward video with auto reward. useRewardDuration is false and rewardDuration
        // is 0, so the 30000 ms duration applies.
        AdInfo ad = new AdInfo("reward-1", AdType.REWARDVIDEOAD, "placement-1", new RewardSettings(true), false, 0, 30000);
        // All eight controllers share one page and one ad, so each event below reaches every
        // controller in list order.
        List<OverlayController> controllers = List.of(new CardSwitcher(page, ad), new ClickHandler(page, ad),
                new CloseButtonController(page, ad), new CountdownTipController(page, ad), new EndCardController(page, ad),
                new RewardCloseController(page, ad), new RewardTipController(page, ad), new RewardTriggerController(page, ad));
        // Both front-card states are sent with tipShown false, the state in which CardSwitcher
        // expands once on FRONT_CARD_WITH_TIP.
        for (CardState state : new CardState[] {CardState.FRONT_CARD_WITHOUT_TIP, CardState.FRONT_CARD_WITH_TIP}) {
            System.out.println("card state " + state);
            controllers.forEach(controller -> controller.onCardState(state, false));
        }
        // These are ticks at one third and two thirds of the 30000 ms total. Only the controllers
        // that implement TimerTickListener receive them.
        for (long elapsed : new long[] {10_000, 20_000}) {
            System.out.println("tick at " + elapsed + " ms");
            for (OverlayController controller : controllers) {
                if (controller instanceof TimerTickListener) {
                    ((TimerTickListener) controller).onTimerTickPlus(30_000, elapsed);
                }
            }
        }
        System.out.println("card state END_CARD, tip shown");
        controllers.forEach(controller -> controller.onCardState(CardState.END_CARD, true));
        // Advances five seconds of virtual time, so that messages the controllers posted with a
        // delay are sent, such as CardSwitcher's second message 100 ms after its first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("action clickAd");
        // The tests show that ClickHandler claims clickAd for an auto-reward ad, while
        // CardSwitcher and RewardCloseController do not.
        for (OverlayController controller : controllers) {
            if (controller.handlesAction("clickAd")) {
                controller.grantReward();
            }
        }
    }
}
