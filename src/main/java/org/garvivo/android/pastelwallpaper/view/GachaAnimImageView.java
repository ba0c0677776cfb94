/*
 * Image view that plays a short capsule animation. startAnimation picks a random row of
 * CAPSULE_FRAMES and shows its frames one after another every 300 ms, then reports the end to an
 * optional listener. Each DelayedTaskRunner callback schedules the next one. The animating flag
 * keeps a second start from overlapping a running sequence.
 */
package org.garvivo.android.pastelwallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.common.DelayedTaskRunner;
import app.common.DisplayUtils;

import org.garvivo.android.pastelwallpaper.R;

public class GachaAnimImageView extends ImageView {

    /**
     * Ten rows of nine drawable ids. Each image id repeats, so at 300 ms per step images 01 to 03
     * each show for 600 ms. Image 04 appears at 1800 ms and stays after the animation ends at 2400
     * ms.
     */
    private static final int [][] CAPSULE_FRAMES = {
            {
                    R.drawable.img_capsule_01_01, R.drawable.img_capsule_01_01,
                    R.drawable.img_capsule_01_02, R.drawable.img_capsule_01_02,
                    R.drawable.img_capsule_01_03, R.drawable.img_capsule_01_03,
                    R.drawable.img_capsule_01_04, R.drawable.img_capsule_01_04, R.drawable.img_capsule_01_04,
            },
            {
                    R.drawable.img_capsule_02_01, R.drawable.img_capsule_02_01,
                    R.drawable.img_capsule_02_02, R.drawable.img_capsule_02_02,
                    R.drawable.img_capsule_02_03, R.drawable.img_capsule_02_03,
                    R.drawable.img_capsule_02_04, R.drawable.img_capsule_02_04, R.drawable.img_capsule_02_04,
            },
            {
                    R.drawable.img_capsule_03_01, R.drawable.img_capsule_03_01,
                    R.drawable.img_capsule_03_02, R.drawable.img_capsule_03_02,
                    R.drawable.img_capsule_03_03, R.drawable.img_capsule_03_03,
                    R.drawable.img_capsule_03_04, R.drawable.img_capsule_03_04, R.drawable.img_capsule_03_04,
            },
            {
                    R.drawable.img_capsule_04_01, R.drawable.img_capsule_04_01,
                    R.drawable.img_capsule_04_02, R.drawable.img_capsule_04_02,
                    R.drawable.img_capsule_04_03, R.drawable.img_capsule_04_03,
                    R.drawable.img_capsule_04_04, R.drawable.img_capsule_04_04, R.drawable.img_capsule_04_04,
            },
            {
                    R.drawable.img_capsule_05_01, R.drawable.img_capsule_05_01,
                    R.drawable.img_capsule_05_02, R.drawable.img_capsule_05_02,
                    R.drawable.img_capsule_05_03, R.drawable.img_capsule_05_03,
                    R.drawable.img_capsule_05_04, R.drawable.img_capsule_05_04, R.drawable.img_capsule_05_04,
            },
            {
                    R.drawable.img_capsule_06_01, R.drawable.img_capsule_06_01,
                    R.drawable.img_capsule_06_02, R.drawable.img_capsule_06_02,
                    R.drawable.img_capsule_06_03, R.drawable.img_capsule_06_03,
                    R.drawable.img_capsule_06_04, R.drawable.img_capsule_06_04, R.drawable.img_capsule_06_04,
            },
            {
                    R.drawable.img_capsule_07_01, R.drawable.img_capsule_07_01,
                    R.drawable.img_capsule_07_02, R.drawable.img_capsule_07_02,
                    R.drawable.img_capsule_07_03, R.drawable.img_capsule_07_03,
                    R.drawable.img_capsule_07_04, R.drawable.img_capsule_07_04, R.drawable.img_capsule_07_04,
            },
            {
                    R.drawable.img_capsule_08_01, R.drawable.img_capsule_08_01,
                    R.drawable.img_capsule_08_02, R.drawable.img_capsule_08_02,
                    R.drawable.img_capsule_08_03, R.drawable.img_capsule_08_03,
                    R.drawable.img_capsule_08_04, R.drawable.img_capsule_08_04, R.drawable.img_capsule_08_04,
            },
            {
                    R.drawable.img_capsule_09_01, R.drawable.img_capsule_09_01,
                    R.drawable.img_capsule_09_02, R.drawable.img_capsule_09_02,
                    R.drawable.img_capsule_09_03, R.drawable.img_capsule_09_03,
                    R.drawable.img_capsule_09_04, R.drawable.img_capsule_09_04, R.drawable.img_capsule_09_04,
            },
            {
                    R.drawable.img_capsule_10_01, R.drawable.img_capsule_10_01,
                    R.drawable.img_capsule_10_02, R.drawable.img_capsule_10_02,
                    R.drawable.img_capsule_10_03, R.drawable.img_capsule_10_03,
                    R.drawable.img_capsule_10_04, R.drawable.img_capsule_10_04, R.drawable.img_capsule_10_04,
            }
    };

    /**
     * Current column in the chosen row, from 0 to 8.
     */
    private int frameIndex = 0;
    /**
     * Row of CAPSULE_FRAMES picked for the current run.
     */
    private int rarityIndex = 0;
    /**
     * True from startAnimation until the last frame; while it is set, startAnimation does nothing.
     */
    private boolean animating = false;
    private OnFinishListener finishListener = null;

    public interface OnFinishListener {
        public void onFinished();
    }

    public GachaAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each callback advances one column and shows it. At index 8 it clears animating and calls the
     * listener once; otherwise it queues the following step, so a full run is eight 300 ms steps.
     */
    private void scheduleNextFrame() {
        DelayedTaskRunner.postDelayed(new DelayedTaskRunner.Callback() {
            @Override
            public void run() {
                frameIndex++;
                setImageResource(CAPSULE_FRAMES[rarityIndex][frameIndex]);
                if (frameIndex >= 8) {
                    // アニメ終了
                    animating = false;
                    if(finishListener != null) {
                        finishListener.onFinished();
                    }
                }
                else {
                    scheduleNextFrame();
                }
            }
        }, 300);
    }

    public void startAnimation() {
        if(!animating) {
            frameIndex = 0;
            // Row chosen through DisplayUtils.randomIndex over the ten rows. The first frame is
            // shown at once, and later ones after each delay.
            rarityIndex = DisplayUtils.randomIndex(CAPSULE_FRAMES.length, -1);
            animating = true;
            setImageResource(CAPSULE_FRAMES[rarityIndex][frameIndex]);
            scheduleNextFrame();
        }
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and null turns off the finish
     * callback.
     */
    public void setOnListener(OnFinishListener listener) {
        finishListener = listener;
    }
}
