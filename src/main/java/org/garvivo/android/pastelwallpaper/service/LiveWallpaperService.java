/*
 * Live wallpaper that draws one stamp image, scaled to the surface height, colour-filtered, and
 * scrolled horizontally with the home-screen offset. WallpaperEngine takes a snapshot of the
 * wallpaper index, brightness and filter type from AppPreferences at creation. It builds the
 * bitmap once the surface size is known. It redraws on offset changes and on becoming visible,
 * rebuilding the bitmap first if those preferences changed. A double tap, detected from tap
 * commands, opens WallpaperMainActivity.
 */
package org.garvivo.android.pastelwallpaper.service;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.garvivo.android.pastelwallpaper.activity.WallpaperMainActivity;

import app.localpush.AppPreferences;
import app.localpush.StampCollection;

public class LiveWallpaperService extends WallpaperService {

    /**
     * Time of the previous unmatched tap. It is static, so every engine shares it; 0 means no tap
     * is pending.
     */
    private static long lastTapTime = 0L;
    private static boolean isDoubleTap() {
        final long now = System.currentTimeMillis();
        final long diff = Math.abs(now-lastTapTime);
        // A second tap within 200 ms counts as a double tap. Resetting to 0 makes a third quick
        // tap start a new pair instead of matching again.
        if(diff < 200) {
            lastTapTime = 0L;
            return true;
        }

        lastTapTime = now;
        return false;
    }

    /**
     * Returns a new RGB_565 bitmap scaled so its height equals new_height, drawn through a colour
     * matrix chosen by filterType. Type 0 adds fade to each of R, G and B; 1 scales the channels
     * toward sepia; 2 converts to grey; 3 inverts. Any other value keeps the identity matrix. The
     * source is recycled when scaling produced a different bitmap, so callers must not use src
     * afterwards.
     */
    public static Bitmap scaleAndTint(Bitmap src, int new_height, int fade, int filterType) {
        if(src == null){
            return null;
        }
        int prevWidth = src.getWidth();
        int prevHeight = src.getHeight();

        // The same factor on both axes keeps the aspect ratio. For example, an 800x1200 image with
        // new_height 1920 gives ratio 1.6 and a 1280x1920 result.
        float ratio = (float)new_height/prevHeight;
        // リサイズ
        Matrix m = new Matrix();
        m.postScale(ratio, ratio);
        Bitmap scaled = Bitmap.createBitmap(src, 0, 0, prevWidth, prevHeight, m, false);
        if(scaled.hashCode() != src.hashCode()) {
            src.recycle();
        }
        // 薄色加工
        Bitmap dst = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        if(filterType==0) {
            // Adds fade to each channel. With brightness 130 the caller passes fade 30, lightening
            // every colour by 30 of 255; a negative fade darkens.
            colorMatrix.set(new float[] {1, 0, 0, 0, fade,
                    0, 1, 0, 0, fade,
                    0, 0, 1, 0, fade,
                    0, 0, 0, 1, 0
            });
        }
        else if(filterType==1) {
            // sepia
            colorMatrix.set(new float[] {
                    0.9f, 0, 0, 0, 0,
                    0, 0.7f, 0, 0, 0,
                    0, 0, 0.4f, 0, 0,
                    0, 0, 0, 1,    0 });
        }
        else if(filterType==2) {
            // 白黒
            colorMatrix.set(new float[] {
                    0.298912f, 0.586611f, 0.114478f, 0, 0,
                    0.298912f, 0.586611f, 0.114478f, 0, 0,
                    0.298912f, 0.586611f, 0.114478f, 0, 0,
                    0,         0,         0,         1, 0 });
        }
        else if(filterType==3) {
            // 反転
            colorMatrix.set(new float[] {
                    -1,  0,  0,  0, 255,
                    0, -1,  0,  0, 255,
                    0,  0, -1,  0, 255,
                    0,  0,  0,  1,   0 });
        }
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(scaled, 0.0f, 0.0f, paint);
        // The intermediate scaled bitmap is freed once drawn into dst, so only dst stays in
        // memory.
        if(dst.hashCode() != scaled.hashCode()) {
            scaled.recycle();
        }
        return dst;
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Snapshot of the three preferences that decide the bitmap: the wallpaper index, brightness
     * and filter type. matches compares all three.
     */
    private static class ScreenInfo {
        public int wallpaperIndex;
        public int brightness;
        public int filterType;

        public ScreenInfo(int wallpaperIndex, int brightness, int filterType) {
            this.wallpaperIndex = wallpaperIndex;
            this.brightness = brightness;
            this.filterType = filterType;
        }

        public boolean matches(ScreenInfo o) {
            return this.wallpaperIndex == o.wallpaperIndex && this.brightness == o.brightness && this.filterType == o.filterType;
        }
    }

    public class WallpaperEngine extends WallpaperService.Engine {

        /**
         * Width by which the bitmap exceeds the surface. The drawn x position slides from 0 to
         * -scrollRange as the offset moves from 0 to 1.
         */
        private int scrollRange = 0;
        private Bitmap wallpaperBitmap = null;
        private int bitmapTop = 0;
        private int surfaceWidth = 0;
        private int surfaceHeight = 0;
        private float offsetFraction = 0.5f;
        private Rect visibleRect = null;
        private ScreenInfo screenInfo = null;

        public WallpaperEngine() {
        }

        /**
         * Draws a faint black rectangle of alpha 10 over the surface, then draws the bitmap at
         * bitmapTop. In landscape the image stays centred; otherwise x is
         * -offsetFraction*scrollRange, so scrollRange 520 and offset 0.25 give x of -130. Needs
         * visibleRect and wallpaperBitmap, which onSurfaceChanged sets.
         */
        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if(c != null) {
                    Paint paint = new Paint();
                    paint.setARGB(10, 0, 0, 0);
                    c.drawRect(visibleRect, paint);
                    if(surfaceWidth > surfaceHeight) {
                        c.drawBitmap(wallpaperBitmap, -0.5f*scrollRange, bitmapTop, null);
                    }
                    else {
                        c.drawBitmap(wallpaperBitmap, -offsetFraction*scrollRange, bitmapTop, null);
                    }
                }
            } finally {
                if(c != null ){
                    holder.unlockCanvasAndPost(c);
                }
            }
        }

        private Bitmap loadBitmap(Context context) {
            // Takes column 0 of the row chosen by the wallpaper index. It passes brightness minus
            // 100 as fade, so 100 is the neutral level for filter type 0.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), StampCollection.stampImages[screenInfo.wallpaperIndex][0]);
            bitmap = scaleAndTint(bitmap, surfaceHeight, screenInfo.brightness-100, screenInfo.filterType);
            return bitmap;
        }

        @Override
        public Bundle onCommand (String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            // ダブルタップ
            if (action.equals(WallpaperManager.COMMAND_TAP) && isDoubleTap() && AppPreferences.getInstance().isDoubleTapEnabled()) {
                final Intent mainIntent = new Intent(LiveWallpaperService.this, WallpaperMainActivity.class);
                // Starting an activity from a service context needs a new task.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.setAction("action_double_tap");
                startActivity(mainIntent);
            }

            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Touch events are off; taps arrive through onCommand instead.
            setTouchEventsEnabled(false);

            AppPreferences prefs = AppPreferences.getInstance();
            // Initial snapshot that onVisibilityChanged compares against to notice changed
            // settings.
            screenInfo = new ScreenInfo(prefs.getWallpaper(), prefs.getBrightness(), prefs.getFilterType());
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            super.onDesiredSizeChanged(desiredWidth, desiredWidth);
        }
        @Override
        public void onDestroy() {
            super.onDestroy();
            if(wallpaperBitmap != null) {
                wallpaperBitmap.recycle();
                wallpaperBitmap = null;
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // The preview always shows the centre of the image.
            this.offsetFraction = (isPreview()==true) ? 0.5f : xOffset;
            drawFrame();
        }
        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            if(wallpaperBitmap != null && (width != surfaceWidth || height != surfaceHeight)) {
                wallpaperBitmap.recycle();
                wallpaperBitmap = null;
            }
            surfaceWidth = width;
            surfaceHeight = height;
            this.visibleRect = new Rect(0, 0, width, height);

            // The first surface size and each new size build the bitmap, bitmapTop and scrollRange.
            if(wallpaperBitmap == null) {
                wallpaperBitmap = loadBitmap(LiveWallpaperService.this);
                // The bitmap height was scaled to surfaceHeight, so this is about zero.
                bitmapTop = (surfaceHeight - wallpaperBitmap.getHeight())/2; // 上下中央に配置
                scrollRange = wallpaperBitmap.getWidth() - surfaceWidth;
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible == true) {
                AppPreferences prefs = AppPreferences.getInstance();
                ScreenInfo currentScreenInfo = new ScreenInfo(prefs.getWallpaper(), prefs.getBrightness(), prefs.getFilterType());
                // Settings changed while hidden: the old bitmap is freed before the new one is
                // decoded, and the top and scroll range are recomputed for it.
                if(!screenInfo.matches(currentScreenInfo)) {
                    screenInfo = currentScreenInfo;
                    wallpaperBitmap.recycle();
                    wallpaperBitmap = null;
                    wallpaperBitmap = loadBitmap(LiveWallpaperService.this);
                    if(wallpaperBitmap != null) {
                        bitmapTop = (surfaceHeight - wallpaperBitmap.getHeight())/2; // 上下中央に配置
                        scrollRange = wallpaperBitmap.getWidth() - surfaceWidth;
                    }
                }

                drawFrame();
            }
        }
    }
}
