package com.lormetix.adn.overlay;

import android.text.TextUtils;
import android.util.Pair;

import com.lormetix.adn.callback.CallbackRegistry;
import com.lormetix.adn.lib.callback.RewardCallback;
import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.web.AdWebView;
import com.lormetix.adn.web.WebMessage;

/**
 * Keeps the reward hint text and image in step with card state. It shows the hint, with a granted
 * or tap-to-play pair, on the front card with a tip and on the end card, and hides it on the front
 * card without a tip. The last text and image sent are cached, so only changed fields go out.
 */
public class RewardTipController implements OverlayController {
    public final AdWebView webView;
    public final AdInfo ad;
    public String rewardText;
    public String rewardImage;

    public RewardTipController(AdWebView webView, AdInfo ad) {
        this.webView = webView;
        this.ad = ad;
    }

    @Override
    public void onCardState(CardState newState, boolean tipShown) {
        // FRONT_CARD_WITH_TIP and END_CARD share one branch; when the tip is shown they display
        // the granted pair, otherwise the tap-to-play pair.
        switch (newState) {
            case FRONT_CARD_WITH_TIP:
            case END_CARD:
                if (tipShown) {
                    // In each pair, first is the hint text and second is the image URL.
                    updateRewardTip(new Pair<>("Rewarding granted", "https://assets.example/web/tpl_img/reward_finish.png"));
                } else {
                    updateRewardTip(new Pair<>("Tap to Play!", "https://assets.example/web/tpl_img/reward_icon.png"));
                }
                showRewardHint();
                break;
            case FRONT_CARD_WITHOUT_TIP:
                hideRewardHint();
        }
    }

    public void hideRewardHint() {
        WebMessage event = new WebMessage()
                .put("countDownHintVis", 2);
        sendEvent(webView, event);
    }

    public void showRewardHint() {
        WebMessage event = new WebMessage()
                .put("countDownHintVis", 0);
        sendEvent(webView, event);
    }

    @Override
    public void grantReward() {
        CallbackRegistry.get(ad.getCallbackId(), RewardCallback.class).fireReward().invoke(null);
    }

    public void updateRewardTip(Pair<String, String> info) {
        if (info == null) {
            return;
        }

        // Both fields start null and TextUtils.equals accepts nulls, so the first call sends both
        // text and image.
        final boolean isTextSame = TextUtils.equals(info.first, rewardText);
        final boolean isImageSame = TextUtils.equals(info.second, rewardImage);
        // When both match the cache, no message is sent.
        if (isTextSame && isImageSame) {
            return;
        }
        WebMessage event = new WebMessage();
        if (!isTextSame) {
            rewardText = info.first;
            event.put("rewardText", rewardText);
        }

        if (!isImageSame) {
            rewardImage = info.second;
            event.put("rewardImg", rewardImage);
        }
        // Unlike the visibility messages, this one goes through the JavaScript path because viaJs
        // is true.
        sendEvent(webView, event, true);
    }

    @Override
    public boolean handlesAction(String action) {
        return "clickRewardTip".equals(action);
    }
}
