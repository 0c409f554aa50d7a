/*
 * Adapts a third-party rewarded video ad to the UniAd custom reward loader. load checks the
 * activity and slot, then builds the ad on the UI thread through a thread pool, and each SDK
 * callback is forwarded to the matching base-class event. The mRewardedVideoAd field is shared by
 * every method; it is set only when that UI task runs and is cleared by destroy. Bid outcomes from
 * the base class are relayed back to the SDK as string maps.
 */
package io.dcloud.sdk.poly.adapter.custom.bz;

import android.app.Activity;
import android.text.TextUtils;

import com.dalrilor.fusion.RewardedVideoAd;
import com.dalrilor.fusion.RewardedVideoAdListener;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;
import io.dcloud.sdk.poly.adapter.custom.bz.util.ThreadUtils;

import java.util.HashMap;

public class CustomBZRewardAd extends UniAdCustomRewardLoader {
   /**
    * Null until the UI-thread task in load runs, and null again after destroy.
    */
   private RewardedVideoAd mRewardedVideoAd;

   /**
    * Remaps the base loss reason: 1 becomes "2", 2 becomes "1", anything else "999". For example,
    * onBidFail(500, 1) sends winPrice "500" and lossReason "2". Nothing is sent when no ad exists.
    */
   private void sendLossNotificationWithInfo(int winPrice, int lossReason) {
      try {
         if (mRewardedVideoAd != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("winPrice", String.valueOf(winPrice));
            hashMap.put("adnId", "9999");
            if (lossReason == 1) {
               hashMap.put("lossReason", "2");
            } else if (lossReason == 2) {
               hashMap.put("lossReason", "1");
            } else {
               hashMap.put("lossReason", "999");
            }
            mRewardedVideoAd.sendLossNotification(hashMap);
         }
      } catch (Exception e) {
         // Exceptions are printed and swallowed, so a failed report never escapes the bidding
         // callback.
         e.printStackTrace();
      }
   }

   /**
    * Prices are sent as decimal strings, so (800, 600) gives winPrice "800" and highestLossPrice
    * "600".
    */
   private void sendWinNotificationWithInfo(int winPrice, int highestLossPrice) {
      try {
         if (mRewardedVideoAd != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("winPrice", String.valueOf(winPrice));
            hashMap.put("highestLossPrice", String.valueOf(highestLossPrice));
            hashMap.put("adnId", "9999");
            mRewardedVideoAd.sendWinNotification(hashMap);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void destroy() {
      try {
         if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
         }
         // Afterwards isReady returns false and show takes the "ad is null" path.
         mRewardedVideoAd = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * 广告是否准备好了
    */
   @Override
   public boolean isReady() {
      // True as soon as the ad object exists, even before its load finishes.
      return mRewardedVideoAd != null;
   }

   /**
    * 加载广告,onLoadFail 与 onLoadSuccess 必须调一个
    * 开始加载广告,
    */
   @Override
   public void load(final Activity activity, UniAdSlot adSlot) {
      // Each early return reports exactly one onLoadFail, keeping the one-of-two contract. An
      // empty slot id reuses code 200002.
      if (activity == null) {
         onLoadFail(200001, "context is null");
         return;
      }
      if (adSlot == null) {
         onLoadFail(200002, "slotId is null");
         return;
      }
      final String spaceId = adSlot.getSlotId();
      if (TextUtils.isEmpty(spaceId)) {
         onLoadFail(200002, "slotId is null");
         return;
      }
      final String userId = adSlot.getUserId();
      final String extra = adSlot.getExtra();
      // Construction and loading happen later on the UI thread, so load returns before the field
      // is set.
      ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
         public void run() {
            mRewardedVideoAd = new RewardedVideoAd(activity,spaceId, new RewardedVideoAdListener() {
               @Override
               public void onRewarded() {
                  onReward();
               }

               @Override
               public void onRewardedVideoAdClosed() {
                  onAdClosed();
               }

               @Override
               public void onRewardedVideoAdFailedToLoad(int errorCode) {
                  // The numeric error code doubles as the message text.
                  onLoadFail(errorCode, String.valueOf(errorCode));
               }

               @Override
               public void onRewardedVideoAdLoaded() {
                  // In bid type 1, the price is set before onLoadSuccess, so the base class
                  // already holds it when notified.
                  if (getBidType() == 1) {
                     if (mRewardedVideoAd != null) {
                        setBidPrice(mRewardedVideoAd.getPrice());
                     }
                  }
                  onLoadSuccess();
               }

               @Override
               public void onRewardedVideoAdShown() {
                  onAdShow();
               }

               @Override
               public void onRewardedVideoCacheSuccess() {

               }

               @Override
               public void onRewardedVideoClick() {
                  onAdClicked();
               }

               @Override
               public void onRewardedVideoComplete() {
                  onAdPlayEnd();
               }

               @Override
               public void onRewardedVideoPlayError() {
               }
            },5000L,1);
            // User id and extra are applied only when non-empty, and before load so they go with
            // the request.
            if (!TextUtils.isEmpty(userId)) {
               mRewardedVideoAd.setUserId(userId);
            }
            if (!TextUtils.isEmpty(extra)) {
               mRewardedVideoAd.setExtra(extra);
            }
            // 加载广告数据
            mRewardedVideoAd.load();
         }
      });
   }

   @Override
   public void onBidFail(int winBidPrice, int lossReason) {
      super.onBidFail(winBidPrice, lossReason);
      // The base class is updated first, then the SDK gets the loss report.
      sendLossNotificationWithInfo(winBidPrice, lossReason);
   }

   @Override
   public void onBidSuccess(int bidPrice, int secondPrice) {
      super.onBidSuccess(bidPrice, secondPrice);
      sendWinNotificationWithInfo(bidPrice, secondPrice);
   }

   @Override
   public void show(final Activity activity) {
      // Show-time failures are reported through onLoadFail with codes 200003 and 200004.
      if (activity == null) {
         onLoadFail(200003, "param is null, show fail");
      } else if (mRewardedVideoAd != null) {
         // If the ad is not ready, show does nothing and no callback fires.
         if (mRewardedVideoAd.isReady()) {
            // 展示广告
            mRewardedVideoAd.show(activity);
         }
      } else {
         onLoadFail(200004, "ad is null, show fail");
      }
   }
}
