/*
 * Blurs a bitmap in three steps: into() shrinks it by the sampling factor and copies its pixels,
 * blur() runs three rounds of horizontal then vertical box blur over that int array, and show()
 * builds a new ARGB_8888 bitmap for the ImageView. Composer collects radius, sampling and async,
 * and BitmapComposer ties them to one bitmap. Async blurs share one worker thread, so they run one
 * at a time in submission order.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Blurs a bitmap into an ImageView: Blur.with(context).radius(r).sampling(s).from(bitmap).into(view).
 * The bitmap is scaled down by the sampling factor and then box-blurred three times with the
 * radius, which comes close to a Gaussian blur. With async() the blur runs on a worker thread and
 * the result is set on the main thread.
 */
public class Blur {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {
        private final Context context;
        /**
         * Defaults: radius 25, and sampling 1, which keeps the full size.
         */
        private int radius = 25;
        private int sampling = 1;
        private boolean async;

        Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            this.sampling = sampling;
            return this;
        }

        public Composer async() {
            this.async = true;
            return this;
        }

        public BitmapComposer from(Bitmap bitmap) {
            return new BitmapComposer(this, bitmap);
        }
    }

    public static class BitmapComposer {
        private final Composer composer;
        private final Bitmap bitmap;

        BitmapComposer(Composer composer, Bitmap bitmap) {
            this.composer = composer;
            this.bitmap = bitmap;
        }

        public void into(final ImageView target) {
            // A null or recycled bitmap leaves the view unchanged.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            // The pixels are taken now, so the caller may recycle its bitmap while the blur runs.
            int sampling = Math.max(1, composer.sampling);
            final int width = Math.max(1, bitmap.getWidth() / sampling);
            final int height = Math.max(1, bitmap.getHeight() / sampling);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            final int[] pixels = new int[width * height];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            // createScaledBitmap can return the source itself when the size is unchanged, and that
            // bitmap is not recycled here.
            if (scaled != bitmap) {
                scaled.recycle();
            }
            final int radius = composer.radius;
            if (composer.async) {
                final Handler handler = new Handler(Looper.getMainLooper());
                // The view is touched only in the posted task, which runs on the main thread.
                executor.execute(() -> {
                    blur(pixels, width, height, radius);
                    handler.post(() -> show(target, pixels, width, height));
                });
            } else {
                blur(pixels, width, height, radius);
                show(target, pixels, width, height);
            }
        }

        private static void show(ImageView target, int[] pixels, int width, int height) {
            Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            target.setImageBitmap(result);
        }
    }

    static void blur(int[] pixels, int width, int height, int radius) {
        // A radius below 1 leaves the pixels as they are, but into() still shows the scaled copy.
        if (radius < 1) {
            return;
        }
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            // rows, then columns
            boxBlur(pixels, buffer, height, width, width, 1, radius);
            // Each pass reads pixels into buffer by rows, then buffer back into pixels by columns,
            // so after three passes the result is in pixels again.
            boxBlur(buffer, pixels, width, height, 1, width, radius);
        }
    }

    /**
     * Averages each pixel with the radius pixels on both sides of its line; the edge pixels are
     * repeated past the ends. A line starts at lineIndex * lineStep and its pixels are step apart.
     */
    private static void boxBlur(int[] src, int[] dst, int lines, int length, int lineStep, int step, int radius) {
        // Example with radius 1 on one channel [10, 20, 30]: the first window is 10+10+20=40,
        // giving 13; sliding drops the first 10 and adds 30 for 60, giving 20; the next slide
        // drops the other 10 and adds the repeated edge 30 for 80, giving 26.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                // >>> for alpha keeps the sign bit from making the top byte negative.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates, and each channel average stays within 0..255, so the
                // shifted bytes do not overlap.
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int value, int size) {
        return value < 0 ? 0 : (value >= size ? size - 1 : value);
    }
}
