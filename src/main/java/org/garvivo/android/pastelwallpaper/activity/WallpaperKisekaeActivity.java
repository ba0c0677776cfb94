/*
 * Shows a grid of 66 wallpaper thumbnails, a large preview of the selected wallpaper, and the
 * collection completion rate. A wallpaper can be chosen only if StampCollection reports it as
 * owned; other cells show a placeholder image and tapping one opens a dialog instead. The selected
 * index is stored in AppPreferences, and the preview, highlight and clear helpers all read it from
 * there rather than from a field. A "new" badge is added to an item's FrameLayout while
 * StampCollection flags it as shown, and the flag is cleared the first time the item is selected.
 */
package org.garvivo.android.pastelwallpaper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.DialogBuilder;
import app.common.DisplayUtils;

import org.garvivo.android.pastelwallpaper.R;

import app.localpush.AppPreferences;
import app.localpush.StampCollection;

public class WallpaperKisekaeActivity extends BaseActivity {
	/**
	 * Sizes itemImages and bounds the loop in clearItemImages; initLayout loops over
	 * imageItemIds.length instead, so both counts must stay equal.
	 */
	private static final int WALLPAPER_COUNT = 66;

	/**
	 * Position i here is the wallpaper id passed to StampCollection and AppPreferences, so the
	 * order must match the order of StampCollection.stampImages.
	 */
	private static final int[] imageItemIds = {R.id.ImageItem001,
		R.id.ImageItem002,
		R.id.ImageItem003,
		R.id.ImageItem004,
		R.id.ImageItem005,
		R.id.ImageItem006,
		R.id.ImageItem007,
		R.id.ImageItem008,
		R.id.ImageItem009,
		R.id.ImageItem010,
		R.id.ImageItem011,
		R.id.ImageItem012,
		R.id.ImageItem013,
		R.id.ImageItem014,
		R.id.ImageItem015,
		R.id.ImageItem016,
		R.id.ImageItem017,
		R.id.ImageItem018,
		R.id.ImageItem019,
		R.id.ImageItem020,
		R.id.ImageItem021,
		R.id.ImageItem022,
		R.id.ImageItem023,
		R.id.ImageItem024,
		R.id.ImageItem025,
		R.id.ImageItem026,
		R.id.ImageItem027,
		R.id.ImageItem028,
		R.id.ImageItem029,
		R.id.ImageItem030,
		R.id.ImageItem031,
		R.id.ImageItem032,
		R.id.ImageItem033,
		R.id.ImageItem034,
		R.id.ImageItem035,
		R.id.ImageItem036,
		R.id.ImageItem037,
		R.id.ImageItem038,
		R.id.ImageItem039,
		R.id.ImageItem040,
		R.id.ImageItem041,
		R.id.ImageItem042,
		R.id.ImageItem043,
		R.id.ImageItem044,
		R.id.ImageItem045,
		R.id.ImageItem046,
		R.id.ImageItem047,
		R.id.ImageItem048,
		R.id.ImageItem049,
		R.id.ImageItem050,
		R.id.ImageItem051,
		R.id.ImageItem052,
		R.id.ImageItem053,
		R.id.ImageItem054,
		R.id.ImageItem055,
		R.id.ImageItem056,
		R.id.ImageItem057,
		R.id.ImageItem058,
		R.id.ImageItem059,
		R.id.ImageItem060,
		R.id.ImageItem061,
		R.id.ImageItem062,
		R.id.ImageItem063,
		R.id.ImageItem064,
		R.id.ImageItem065,
		R.id.ImageItem066
	};

	private ImageView mainImage = null;
	private ImageView[] itemImages = new ImageView[WALLPAPER_COUNT];

	/**
	 * The badge is added as the last child. removeBadge looks for it at child index 1, so the
	 * thumbnail must be the layout's only earlier child.
	 */
	private void addNewBadge(FrameLayout layout) {
		ImageView newImage = new ImageView(this);
		newImage.setImageResource(R.drawable.img_item_new);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
		newImage.setLayoutParams(params);
		layout.addView(newImage);
	}

	/**
	 * The badge is hidden rather than removed. If the layout has no second child, getChildAt
	 * returns null and nothing happens.
	 */
	private void removeBadge(FrameLayout layout) {
		View newImage = layout.getChildAt(1);
		if(newImage != null) {
			newImage.setVisibility(View.GONE);
		}
	}

	/**
	 * This reads the stored selection, so it must run before setWallpaper stores the new id;
	 * otherwise the old cell keeps its red background.
	 */
	private void clearCurrentHighlight() {
		int currentId = AppPreferences.getInstance().getWallpaper();
		// The stored id is used directly as an array index, so it must lie in 0..65.
		FrameLayout currentLayout = (FrameLayout)itemImages[currentId].getParent();
		currentLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	private void highlightCurrent() {
		int currentId = AppPreferences.getInstance().getWallpaper();
		FrameLayout currentLayout = (FrameLayout)itemImages[currentId].getParent();
		currentLayout.setBackgroundColor(Color.RED);
	}

	private void initLayout() {
		setContentView(R.layout.activity_wallpaper_kisekae);

		// メインイメージ
		mainImage = findViewById(R.id.ImageMain);

		// アイテムイメージ
		int width = DisplayUtils.getDisplayWidth(this) / 6;
		// A single LayoutParams instance is shared by every thumbnail.
		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(width, width);
		int padding = DisplayUtils.dpToPx(getApplicationContext(), 2);

		final StampCollection stampCollection = StampCollection.getInstance();
		for(int i = 0, size = imageItemIds.length; i < size; ++i) {
			final int id = i;
			itemImages[id] = findViewById(imageItemIds[id]);
			itemImages[id].setPadding(padding, padding, padding, padding);
			itemImages[id].setLayoutParams(params);
			if(stampCollection.isOwned(id)) {
				// Column 1 of stampImages holds the thumbnail; updateMainImage uses column 0 for
				// the preview.
				itemImages[id].setImageResource(StampCollection.stampImages[id][1]);
			}
			else {
				itemImages[id].setImageResource(R.drawable.img_clock_key);
			}

			// The listener recovers the index from this tag rather than from the loop variable.
			itemImages[id].setTag(id);
			itemImages[id].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					playClickSound();
					int itemId = (Integer)view.getTag();

					if (stampCollection.isOwned(itemId)) {
						clearCurrentHighlight();
						AppPreferences.getInstance().setWallpaper(itemId);
						updateMainImage();
						highlightCurrent();

						// Clearing the shown flag keeps the badge from being added again the next
						// time the layout is built.
						if(stampCollection.isShown(itemId)) {
							stampCollection.setShown(itemId, false);
							WallpaperKisekaeActivity.this.removeBadge((FrameLayout)itemImages[itemId].getParent());
						}
					}
					else {
						showDisabledDialog();
					}
				}
			});
			if(stampCollection.isShown(id)) {
				addNewBadge((FrameLayout)itemImages[id].getParent());
			}
		}

		findViewById(R.id.ImageSetWallpaper).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						playClickSound();
						WallpaperKisekaeActivity.this.applyWallpaper();
					}
				});

		// 戻るボタン
		View buttonBack = findViewById(R.id.LayoutBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playClickSound();
				finish();
			}
		});

		// コンプ率
		TextView completeRate= findViewById(R.id.TextCompleteRate);
		// The percentage comes from StampCollection and is formatted by the string resource.
		float rate = StampCollection.getInstance().getCollectionPercent();
		completeRate.setText(getString(R.string.wallpaper_complete_ratio, rate));
	}

	private void showDisabledDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_disable_wallpaper, null);
		final DialogBuilder dialog = new DialogBuilder(this);
		dialog.setContent(dialogView);
		dialog.show();

		// 閉じるボタン
		View closeButton = dialogView.findViewById(R.id.ButtonClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playClickSound();
				dialog.cancel();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	/**
	 * Drops every drawable reference when the activity is destroyed.
	 */
	private void clearItemImages() {
		// clear image resource.
		mainImage.setImageDrawable(null);
		for(int i = 0; i < WALLPAPER_COUNT; ++i) {
			itemImages[i].setImageDrawable(null);
		}
	}

	@Override
	protected void onDestroy() {
		clearItemImages();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen always ends the activity, so coming back builds it again through
		// onCreate.
		finish();
	}

	// 直前に設定済の選択状態
	private void updateMainImage() {
		int curId = AppPreferences.getInstance().getWallpaper();
		mainImage.setImageResource(StampCollection.stampImages[curId][0]);
	}

	private void refreshCurrent() {
		updateMainImage();
		highlightCurrent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so the stored selection is drawn here: the preview and the
		// red highlight on its cell.
		refreshCurrent();
	}
}
