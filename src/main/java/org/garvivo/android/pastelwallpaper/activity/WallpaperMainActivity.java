/*
 * Runs the main wallpaper screen. It shows the chosen wallpaper with a saved color filter and
 * keeps a star count of zero to four that refills one star per five minutes; a star is spent to
 * open the gacha screen. Once the stars run out, it offers a reward video that refills them. Saved
 * values live in AppPreferences and StampCollection: onResume reads them back through refreshAll,
 * and onPause and onDestroy drop the image drawable. Launch intents, handled in onCreate and in
 * onNewIntent, can open an upgrade dialog or grant bonus stamps. initViews must assign mainImage
 * before anything reaches applyColorFilter.
 */
package org.garvivo.android.pastelwallpaper.activity;

import app.ads.AdConsentHelper;
import app.ads.AdInitializer;
import app.ads.NativeAdLoader;
import app.ads.RewardAdManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.common.Analytics;
import app.common.AppSetup;
import app.common.DialogBuilder;
import app.common.DisplayUtils;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.garvivo.android.pastelwallpaper.R;

import app.localpush.AppPreferences;
import app.localpush.LocalPushHelper;
import app.localpush.NotificationHelper;
import app.localpush.ServiceInitializer;
import app.localpush.StampCollection;
import app.localpush.UpgradeDialog;

public class WallpaperMainActivity extends BaseActivity {

    /**
     * The wallpaper view. Assigned in initViews and used by the filter, tap and image-clearing
     * code.
     */
    private ImageView mainImage;
    /**
     * Time in milliseconds of the last tap on the wallpaper that did not complete a double tap; 0
     * means no pending tap.
     */
    private long lastTapTime = 0;

    /**
     * Drops the drawable when the screen pauses or is destroyed. setMainImage sets it again on the
     * next onResume.
     */
    private void clearImage() {
        mainImage.setImageDrawable(null);
    }

    /**
     * Shows one star icon per remaining star, for counts 0 to 3 and for 4 or more. The cases for 0
     * to 3 fall through to hide the fourth star after the switch. A negative count matches no case
     * and leaves all four icons as they were. For example, a count of 2 shows stars 1 and 2 and
     * hides stars 3 and 4.
     */
    private void updateStars(int count) {
        ImageView imageStar1 = findViewById(R.id.ImageStar1);
        ImageView imageStar2 = findViewById(R.id.ImageStar2);
        ImageView imageStar3 = findViewById(R.id.ImageStar3);
        ImageView imageStar4 = findViewById(R.id.ImageStar4);

        switch(count) {
            case 0:
                imageStar1.setVisibility(View.GONE);
                imageStar2.setVisibility(View.GONE);
                imageStar3.setVisibility(View.GONE);
                break;
            case 1:
                imageStar1.setVisibility(View.VISIBLE);
                imageStar2.setVisibility(View.GONE);
                imageStar3.setVisibility(View.GONE);
                break;
            case 2:
                imageStar1.setVisibility(View.VISIBLE);
                imageStar2.setVisibility(View.VISIBLE);
                imageStar3.setVisibility(View.GONE);
                break;
            case 3:
                imageStar1.setVisibility(View.VISIBLE);
                imageStar2.setVisibility(View.VISIBLE);
                imageStar3.setVisibility(View.VISIBLE);
                break;
            default:
                // The default branch returns before the shared hide of star 4, so four or more
                // stars keep star 4 visible.
                if (count >= 4) {
                    imageStar1.setVisibility(View.VISIBLE);
                    imageStar2.setVisibility(View.VISIBLE);
                    imageStar3.setVisibility(View.VISIBLE);
                    imageStar4.setVisibility(View.VISIBLE);
                }
                return;
        }

        imageStar4.setVisibility(View.GONE);
    }

    /**
     * One listener serves the three menu layouts and dispatches on the clicked view's id. An id
     * not wired in setupMenuButtons is ignored.
     */
    private class NavigationClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.LayoutWallpaperKisekae:
                    // 着せ替え画面へ
                    playClickSound();
                    onKisekaeClicked();
                    break;
                case R.id.LayoutGacha:
                    // ガチャ画面へ
                    playClickSound();
                    onGachaClicked();
                    break;
                case R.id.LayoutTaskkill:
                    // スタンプ帳へ
                    playClickSound();
                    onStampClicked();
                    break;
                default:
                    break;
            }
        }
    }

    private void setupMenuButtons() {
        NavigationClickListener clickListener = new NavigationClickListener();

        findViewById(R.id.LayoutWallpaperKisekae).setOnClickListener(clickListener);
        findViewById(R.id.LayoutGacha).setOnClickListener(clickListener);
        findViewById(R.id.LayoutTaskkill).setOnClickListener(clickListener);
    }

    private void setupImageTap() {
        // Opens the Kisekae screen on a double tap. Two taps count as one double tap when they
        // fall less than 200 ms apart. Math.abs also treats a clock that has moved backwards as a
        // small gap.
        mainImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                // Example: a tap at 1000 ms followed by one at 1150 ms gives a gap of 150 ms,
                // which is below 200 and opens the screen. If the second tap came at 1250 ms
                // instead, it would only become the new first tap.
                if (Math.abs(time - lastTapTime) < 200) {
                    // 着せ替え画面へ
                    openKisekae();
                    // 連続タップは発生させない
                    lastTapTime = 0;
                } else {
                    // 1回目のタップは保持しておく
                    lastTapTime = time;
                }
            }
        });

    }

    /**
     * Wires the info and paint buttons, then shows the saved filter name. That call also shows or
     * hides the brightness seek bar to match the saved filter.
     */
    private void setupInfoAndPaint() {
        // インフォメーション
        findViewById(R.id.LayoutInfo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickSound();
                Intent intent = new Intent(getApplicationContext(), WallpaperInfoActivity.class);
                startActivity(intent);
            }
        });

        // 色選択関連
        findViewById(R.id.LayoutPaint).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickSound();
                showFilterDialog();
            }
        });

        updatePaintLabel();
    }

    private void setupSetWallpaper() {
        findViewById(R.id.ImageSetWallpaper).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickSound();
                applyWallpaper();
            }
        });
    }

    private void setupFilterSeekBar() {
        SeekBar seek = findViewById(R.id.SeekFilter);
        // Maps seek bar progress to a brightness offset centred on 100. For example, progress 130
        // shows "+30" and progress 70 shows "-30". Each change is saved and the filter is redrawn
        // at once. The listener also fires when setProgress is called from code, not only when the
        // user drags.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress - 100;

                String label;
                if (value == 0) {
                    label = "±0";
                } else {
                    // Negative values already carry their minus sign, so only positive values get
                    // a "+" added.
                    label = (value > 0 ? "+" : "") + value;
                }
                ((TextView) findViewById(R.id.TextFilter)).setText(label);

                // The raw progress (0-based, 100 = unchanged) is saved, not the offset.
                // applyColorFilter subtracts 100 again.
                AppPreferences.getInstance().setBrightness(progress);
                applyColorFilter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing.
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing.
            }
        });
        // 表示を更新する
        refreshFilterLabel();
    }

    /**
     * Inflates the layout, then wires each part. mainImage must be looked up before the filter
     * setup, because that setup can already apply the color filter.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);

        mainImage = findViewById(R.id.ImageMain);
        setupImageTap();
        setupSetWallpaper();
        setupMenuButtons();
        setupInfoAndPaint();
        setupFilterSeekBar();
    }

    /**
     * Builds the bonus dialog from the stamp ids in stamps. When the gacha flag is true, the
     * one-stamp layout reads only index 0; otherwise the four-stamp layout reads indexes 0 to 3,
     * so the list must hold at least four ids. Images come from column 1 of stampImages, while the
     * main wallpaper uses column 0. The dialog's gacha button spends a star the same way the menu
     * gacha button does.
     */
    private void showBonusDialog(final List<Integer> stamps, boolean gacha) {

        int localPushStatus = AppPreferences.getInstance().getLocalPushStatus();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view;
        if (gacha) {
            view = inflater.inflate(R.layout.dialog_1bouns_wallpaper, null);
            ((ImageView)view.findViewById(R.id.ImageStamp01)).setImageResource(StampCollection.stampImages[stamps.get(0)][1]);
        } else {
            view = inflater.inflate(R.layout.dialog_4bouns_wallpaper, null);

            ((ImageView)view.findViewById(R.id.ImageStamp01)).setImageResource(StampCollection.stampImages[stamps.get(0)][1]);
            ((ImageView)view.findViewById(R.id.ImageStamp02)).setImageResource(StampCollection.stampImages[stamps.get(1)][1]);
            ((ImageView)view.findViewById(R.id.ImageStamp03)).setImageResource(StampCollection.stampImages[stamps.get(2)][1]);
            ((ImageView)view.findViewById(R.id.ImageStamp04)).setImageResource(StampCollection.stampImages[stamps.get(3)][1]);
        }

        /** Create dialog */
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setContent(view);

        ((TextView)view.findViewById(R.id.TextBonusTitle)).setText(
                localPushStatus == AppPreferences.PUSH_STATUS_1DAY ? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title);

        view.findViewById(R.id.ButtonClose).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                /** Dismiss me. */
                dialog.cancel();
            }
        });
        view.findViewById(R.id.ButtonGacha).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                /** Gacha button is clicked. */
                useStarForGacha();
                dialog.cancel();
            }
        });

        // Only the two buttons close the dialog; touching outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Reports the dialog as shown, passing the push status read before the dialog was built.
        LocalPushHelper.trackDialogShown(localPushStatus);
    }

    @SuppressLint("InflateParams")
    private void showFilterDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_filter, null);

        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setContent(view);

        view.findViewById(R.id.LayoutNormal).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                playClickSound();
                AppPreferences.getInstance().setFilterType(0);
                updatePaintLabel();
                applyColorFilter();

                // Choosing normal also resets brightness to 100, meaning no offset. The earlier
                // applyColorFilter call still used the old brightness. refreshFilterLabel then
                // moves the seek bar to 100, and if the position changes, the seek bar listener
                // saves it and redraws with the reset value.
                AppPreferences.getInstance().setBrightness(100);
                refreshFilterLabel();

                dialog.cancel();
            }
        });
        view.findViewById(R.id.LayoutSepia).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                playClickSound();
                AppPreferences.getInstance().setFilterType(1);
                updatePaintLabel();
                applyColorFilter();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.LayoutMono).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                playClickSound();
                AppPreferences.getInstance().setFilterType(2);
                updatePaintLabel();
                applyColorFilter();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.LayoutNega).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                playClickSound();
                AppPreferences.getInstance().setFilterType(3);
                updatePaintLabel();
                applyColorFilter();
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @SuppressLint("InflateParams")
    private void showGachaFirstDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_gacha_first, null);

        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setContent(view);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.ButtonClose).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                /** Dismiss me. */
                dialog.cancel();
                playClickSound();
            }
        });
    }

    /**
     * Puts the gacha button back in its normal star-spending state. The drawable id is stored as
     * the view's tag, because onGachaClicked reads the tag to decide what a tap does.
     */
    private void resetGachaButton() {
        ImageView imageGacha = findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_gachya);
        imageGacha.setTag(R.drawable.btn_gachya);

        ((TextView)findViewById(R.id.TextGacha)).setText(R.string.btn_gacha);
    }

    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_not_enogh_star, null);

        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setContent(view);
        dialog.show();

        view.findViewById(R.id.ButtonClose).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                /** Dismiss me. */
                dialog.cancel();
                playClickSound();
            }
        });
    }

    /**
     * Chooses the gacha button state from getGachaState. While stars remain, the normal button is
     * shown. Otherwise the button is disabled while a reward ad loads: state 1 loads right away,
     * and state 2 goes through the manager's cooldown variant. If the load fails, the button is
     * reset; if it succeeds, it becomes the video button.
     */
    private void loadGachaReward() {
        int state = getGachaState();
        if (state == 0) {
            resetGachaButton();
        } else {
            setGachaLoadingState();

            RewardAdManager.RewardAdCallback callback = new RewardAdManager.RewardAdCallback() {

                @Override
                public void onAdFailedToLoad() {
                    // 読み込み失敗時
                    resetGachaButton();
                }

                @Override
                public void onAdLoaded() {
                    // 動画の読み込み完了時
                    setGachaRewardReady();
                }
            };

            if (state == 1) {
                RewardAdManager.getInstance().loadRewardAd(this, callback);
            } else {
                RewardAdManager.getInstance().loadRewardAdWithCooldown(this, callback);
            }
        }
    }

    /**
     * Disabled look with its tag set to btn_reward_disable, so taps are ignored while the ad
     * loads.
     */
    private void setGachaLoadingState() {
        ImageView imageGacha = findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_reward_disable);
        imageGacha.setTag(R.drawable.btn_reward_disable);

        ((TextView)findViewById(R.id.TextGacha)).setText(R.string.reward_loaded);
    }

    /**
     * Shows a one-time message after a reward was earned. The flag is cleared before the dialog is
     * built, so the message appears only on the first resume after the reward.
     */
    private void showRewardDialog() {
        if (RewardAdManager.getInstance().isRewarded()) {
            RewardAdManager.getInstance().clearRewarded();

            LayoutInflater inflater = LayoutInflater.from(this);
            final DialogBuilder dialog = new DialogBuilder(this);
            View view = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setContent(view);

            ((TextView)view.findViewById(R.id.TextMessage)).setText(R.string.reward_rewarded_meesage);
            Button button = view.findViewById(R.id.ButtonPositive);
            button.setText(R.string.reward_dialog_close);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    private void openKisekae() {
        Intent intent = new Intent(getApplicationContext(), WallpaperKisekaeActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the saved wallpaper index and shows column 0 of stampImages for it. The filter is
     * reapplied because the new drawable is drawn through the same ImageView color filter.
     */
    private void setMainImage() {
        int index = AppPreferences.getInstance().getWallpaper();
        mainImage.setImageResource(StampCollection.stampImages[index][0]);

        applyColorFilter();
    }

    /**
     * Builds a 4x5 color matrix from the saved filter type. Each output channel is a weighted sum
     * of R, G, B and A plus the fifth column. A new ColorMatrix is the identity, so an unknown
     * type leaves the image unchanged.
     */
    private void applyColorFilter() {
        int type = AppPreferences.getInstance().getFilterType();

        ColorMatrix matrix = new ColorMatrix();

        if (type == 0) {
            // Normal: adds the brightness offset to R, G and B, leaving alpha alone. For example,
            // a saved brightness of 130 adds 30 to each channel, so a red of 200 becomes 230.
            int brightness = AppPreferences.getInstance().getBrightness() - 100;
            matrix.set(new float[] {
                    1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0,
            });
        } else if (type == 1) {
            // Sepia: scales red, green and blue by 0.9, 0.7 and 0.4, which tints the image warm
            // without mixing channels.
            matrix.set(new float[] {
                    0.9f, 0f, 0f, 0f, 0f,
                    0f, 0.7f, 0f, 0f, 0f,
                    0f, 0f, 0.4f, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f});
        } else if (type == 2) {
            // Mono: every color channel receives the same weighted sum of R, G and B, which gives
            // a gray image.
            matrix.set(new float[] {
                    0.298912f, 0.586611f, 0.114478f, 0, 0,
                    0.298912f, 0.586611f, 0.114478f, 0, 0,
                    0.298912f, 0.586611f, 0.114478f, 0, 0,
                    0, 0, 0, 1.0f, 0
            });
        } else if (type == 3) {
            // Nega: each color channel becomes 255 minus its value, so 0 becomes 255 and 200
            // becomes 55.
            matrix.set(new float[] {
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0,  1, 0,
            });
        }

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        mainImage.setColorFilter(filter);
    }

    /**
     * Shows the filter name and shows the brightness seek bar only for type 0, the only filter
     * that uses brightness. An unknown type leaves both the label and the seek bar as they were.
     */
    private void updatePaintLabel() {
        int type = AppPreferences.getInstance().getFilterType();
        TextView textPaint = findViewById(R.id.TextPaint);
        RelativeLayout layoutSeek = findViewById(R.id.LayoutSeek);

        switch(type) {
            case 0:
                textPaint.setText(R.string.filter_normal);
                layoutSeek.setVisibility(View.VISIBLE);
                break;
            case 1:
                textPaint.setText(R.string.filter_sepia);
                layoutSeek.setVisibility(View.GONE);
                break;
            case 2:
                textPaint.setText(R.string.filter_mono);
                layoutSeek.setVisibility(View.GONE);
                break;
            case 3:
                textPaint.setText(R.string.filter_nega);
                layoutSeek.setVisibility(View.GONE);
                break;
            default:
                // do nothing.
                break;
        }
    }

    /**
     * Refills stars from the time elapsed since the last saved launch time, plus any leftover
     * recovery time. One star is added per 300000 ms, capped at 4. Below the cap, the remainder is
     * kept for next time; at the cap it is cleared. The current time is always saved, so the next
     * call counts only new time.
     */
    private void updateStamina() {
        long currentTime = System.currentTimeMillis();
        int star = AppPreferences.getInstance().getGameGachaStar();

        if (star == 4) {
            // 回復時間をクリアするだけ
            AppPreferences.getInstance().setRecoverTimeForStar(0);
        } else {
            long before = AppPreferences.getInstance().getLastLaunchTime();
            // Math.abs means a clock moved backwards still adds elapsed time rather than taking it
            // away.
            long diff = Math.abs(currentTime - before);
            long accumulate = AppPreferences.getInstance().getRecoverTimeForStar() + diff;

            /** 5 mins(300000) */
            long oneStar = 300000;
            // Example: with 1 star, a saved remainder of 100000 and a diff of 650000, accumulate
            // is 750000. That adds 2 stars for a total of 3 and keeps 150000 for next time.
            int add = (int)(accumulate / oneStar);
            star += add;

            if (star >= 4) {
                /** 回復時間をクリア */
                AppPreferences.getInstance().setRecoverTimeForStar(0);
                star = 4;
            } else {
                /** 回復時間を設定 */
                AppPreferences.getInstance().setRecoverTimeForStar(accumulate % oneStar);
            }

            AppPreferences.getInstance().setGameGachaStar(star);
        }

        /** 今回時間を保存しておく。(次回に備えて) */
        AppPreferences.getInstance().setLastLaunchTime(currentTime);
        updateStars(star);
    }

    /**
     * Mirrors the saved badge flag. showBonus sets the flag, and onKisekaeClicked clears it.
     */
    private void updateKisekaeBadge() {
        if (AppPreferences.getInstance().isWallpaperBadge()) {
            findViewById(R.id.ImageBadgeWallpaperKisekae).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ImageBadgeWallpaperKisekae).setVisibility(View.GONE);
        }
    }
    /**
     * Same label rule as the seek bar listener, but it reads the saved brightness. It also moves
     * the seek bar, which can trigger the listener when the position changes.
     */
    private void refreshFilterLabel() {
        int progress = AppPreferences.getInstance().getBrightness();
        int value = progress - 100;

        String label;
        if (value == 0) {
            label = "±0";
        } else {
            label = (value > 0 ? "+" : "") + value;
        }
        ((TextView)findViewById(R.id.TextFilter)).setText(label);
        ((SeekBar)findViewById(R.id.SeekFilter)).setProgress(progress);
    }

    /**
     * Runs on every onResume. The image and filter come first and the stars are refilled before
     * the gacha state is chosen, because loadGachaReward decides from the refilled star count.
     */
    private void refreshAll() {
        setMainImage();
        updateStamina();
        updateKisekaeBadge();
        loadGachaReward();
        showRewardDialog();
    }

    /**
     * Handles actions from launch or notification intents. A null intent and any unknown action do
     * nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if ("action_upgrade_notify".equals(action)) {
            Analytics.getInstance().trackView("from_launch", "upgrade_notification");

            UpgradeDialog.showUpgradeDialog(this);
        } else if ("action_double_tap".equals(action)) {
            /** Nothing to do for double tap. */
        } else if ("action_local_push_bouns".equals(action)) {
            // A missing extra counts as single, which grants one stamp.
            boolean single = intent.getBooleanExtra("extra_key_is_single", true);
            showBonus(single);
        }
    }

    /**
     * Only the image and tag change; the text set during loading stays. The btn_reward tag makes
     * the next gacha tap play the video.
     */
    private void setGachaRewardReady() {
        ImageView imageGacha = findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_reward);
        imageGacha.setTag(R.drawable.btn_reward);
    }

    /**
     * Reads bonus stamp ids and marks them owned and shown. Both branches require exactly four ids
     * and silently do nothing otherwise; single grants only the first. The single flag is passed
     * on as the dialog's gacha flag, so single picks the one-stamp layout. The Kisekae badge is
     * switched on before the dialog appears.
     */
    private void showBonus(boolean single) {
        List<Integer> bonuses = LocalPushHelper.readBonusIds();
        if (single) {
            if (bonuses == null || bonuses.size() != 4) {
                return;
            }

            int id1= bonuses.get(0);
            StampCollection.getInstance().setOwned(id1, true);
            StampCollection.getInstance().setShown(id1, true);
        } else {
            if (bonuses == null || bonuses.size() != 4) {
                return;
            }

            for(int i = 0; i < 4; i++) {
                int id = bonuses.get(i);
                StampCollection.getInstance().setOwned(id, true);
                StampCollection.getInstance().setShown(id, true);
            }
        }

        /** badge for wallpaper kisekae */
        AppPreferences.getInstance().setWallpaperBadge(true);

        showBonusDialog(bonuses, single);
    }

    // 0はスター残り、1は再生可能、2は再生不可
    private int getGachaState() {
        // Any remaining star means the normal gacha button.
        if (AppPreferences.getInstance().getGameGachaStar() != 0) {
            return 0;
        }

        // 3時間以上経っているかどうか
        if (Math.abs(System.currentTimeMillis() - AppPreferences.getInstance().getLastRewardVideoTime()) > 10800000L) {
            return 1;
        }

        return 2;
    }

    /**
     * Starts the ad setup, fills the native ad views found in the layout and requests consent, all
     * from onCreate after initViews has built the views.
     */
    private void initAds() {
        // 広告関連初期化
        new AdInitializer(this).init();

        // ネイティブ広告
        new NativeAdLoader().load(this, findViewById(R.id.ImageAd), findViewById(R.id.TextAd));

        new AdConsentHelper().requestConsent(this);
    }

    /**
     * Decides the action from the drawable id stored as the gacha image's tag. A missing tag
     * counts as the normal button. btn_reward plays the video, btn_reward_disable ignores the tap,
     * and anything else spends a star.
     */
    private void onGachaClicked() {
        int gachaId = R.drawable.btn_gachya;
        Object tag = findViewById(R.id.ImageGacha).getTag();
        if (tag != null) {
            gachaId = (Integer)tag;
        }

        if (gachaId == R.drawable.btn_reward) {
            // 動画再生ボタンを押した場合
            RewardAdManager.getInstance().showRewardAd(this, new OnUserEarnedRewardListener() {

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // On reward, the stars are refilled to 4 and the reward time is saved, which
                    // restarts the three-hour wait in getGachaState. The marked flag makes
                    // showRewardDialog show the message on the next resume, and refreshAll then
                    // redraws the stars.
                    RewardAdManager.getInstance().markRewarded();
                    AppPreferences.getInstance().setGameGachaStar(4);
                    AppPreferences.getInstance().setLastRewardVideoTime(System.currentTimeMillis());
                }
            });
        } else if (gachaId == R.drawable.btn_reward_disable) {
            return;
        } else {
            useStarForGacha();
        }
    }

    private void onStampClicked() {
        // スタンプ帳を表示
        DisplayUtils.show(this);

        // analytics
        Analytics.getInstance().trackClick("button", "main_stamp");
    }

    /**
     * Hides the badge and clears the saved flag only if the badge was visible, then opens the
     * screen.
     */
    private void onKisekaeClicked() {
        View badge = findViewById(R.id.ImageBadgeWallpaperKisekae);
        if (badge.getVisibility() == View.VISIBLE) {
            badge.setVisibility(View.GONE);
            AppPreferences.getInstance().setWallpaperBadge(false);
        }

        // 壁紙着せ替え画面へ
        openKisekae();
    }

    private void openGacha() {
        Intent intent = new Intent(getApplicationContext(), WallpaperGachaActivity.class);
        startActivity(intent);
    }

    /**
     * The first attempt only shows the first-time dialog and spends nothing. After that, a star is
     * spent only when at least one remains. Otherwise the not-enough-stars dialog appears.
     */
    private void useStarForGacha() {
        if (AppPreferences.getInstance().isFirstGameGacha()) {
            AppPreferences.getInstance().setFirstGameGacha(false);

            /** Show dialog */
            showGachaFirstDialog();
        } else {
            int star = AppPreferences.getInstance().getGameGachaStar();
            if (star <= 0) {
                showNotEnoughStarDialog();
            } else {
                // The star count is saved before the screen opens, so it stays decremented even if
                // the gacha screen is left at once. Spending from full starts the recovery time here,
                // so time spent with full stars does not count.
                if (star == 4) {
                    AppPreferences.getInstance().setLastLaunchTime(System.currentTimeMillis());
                }
                AppPreferences.getInstance().setGameGachaStar(--star);
                updateStars(star);

                openGacha();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views created
        // afterwards.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);

        /** Initializse views. */
        initViews();

        /** Initialize things related to ads. */
        initAds();

        // The intent that started the activity is handled here. Later intents come through
        // onNewIntent.
        handleIntent(getIntent());

        AppSetup.showReviewPrompt(this);
        // Makes the hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ServiceInitializer.init(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the drawable before the activity goes away.
        clearImage();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, an intent delivered to the already running activity would be ignored,
        // since getIntent still returns the original one.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The image is cleared while the activity is not visible. refreshAll in onResume sets it
        // again.
        clearImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads all saved state, which other screens or a reward may have changed while this
        // screen was paused.
        refreshAll();

        // Cancels the pending local push notification whenever this screen comes to the front.
        NotificationHelper.cancelLocalPush(getApplicationContext());
    }
}
