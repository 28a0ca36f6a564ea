/*
 * Serves as the application object, reached through getInstance, which returns null until onCreate
 * stores it. It holds the camera endpoint (host, port, connected flag) and one cached frame.
 * submitFrame passes a bitmap to the one-thread executor. saveFrame writes it as a PNG in the
 * cache directory and then removes the previous file. loadLastFrame decodes the current file at a
 * quarter of its width and height.
 */
package de.melledor.cop.zx1companion;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.nsd.DeviceNameProvider;

import app.connectivity.Logger;

public class Companion extends Application {

    private static Companion instance;

    private boolean connected = false;
    private String host = "";
    private int port;

    /**
     * Absolute path of the most recently saved PNG; it stays null until the first successful save,
     * and loadLastFrame returns null while it does.
     */
    private String lastFramePath = null;

    // Single worker with room for one pending frame; further frames are dropped while busy.
    private final ExecutorService executor = new ThreadPoolExecutor(
            1, 1,
            0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(1),
            new ThreadPoolExecutor.DiscardPolicy());

    public static Companion getInstance() {
        return instance;
    }

    private static void setInstance(Companion companion) {
        instance = companion;
    }

    /**
     * The bitmap is recycled after both a successful save and a caught failure, so a caller must
     * not use a bitmap after passing it to submitFrame.
     */
    private void saveFrame(Bitmap bmp) {
        try {
            // Creates a uniquely named file with the raw_frame prefix; with a null suffix it gets
            // the default .tmp ending.
            File tempFile = File.createTempFile("raw_frame", null, getCacheDir());
            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Frame not compressed");
                }
            } catch (IOException e) {
                // A failed write keeps the previous frame; the outer catch logs it.
                tempFile.delete();
                throw e;
            }

            // The previous file is deleted only after the new one is written, so one cached frame
            // is kept at a time.
            if (lastFramePath != null) {
                File outFile = new File(lastFramePath);
                outFile.delete();
            }

            lastFramePath = tempFile.getAbsolutePath();
        } catch (Exception e) {
            Logger.error("Companion", "Couldn't save: ", e);
        }
        bmp.recycle();
    }

    public Bitmap loadLastFrame() {
        try {
            if (lastFramePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Keeps every fourth pixel in each dimension, so a 1920x1080 frame decodes to
                // 480x270.
                options.inSampleSize = 4;
                return BitmapFactory.decodeFile(lastFramePath, options);
            }
        } catch (Exception e) {
            Logger.debug("Companion", "Couldn't load bitmap", e);
        }
        return null;
    }


    public InetAddress resolveHostAddress() {
        String host = getHost();

        // A null or empty host skips the lookup and returns null; a failed lookup is logged and
        // also returns null. A name lookup can block the calling thread.
        if (!TextUtils.isEmpty(host)) {
            try {
                return InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                Logger.warn("Companion", "Unknown host: " + host);
            }
        }

        return null;
    }

    public String getHost() {
        return this.host;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getPort() {
        return port;
    }

    public void submitFrame(final Bitmap bmp) {
        if(bmp == null){
            return;
        }

        // If a save is running and one task is already waiting, the discard policy silently drops
        // this task, so this bitmap is never saved.
        executor.submit(() -> {
            saveFrame(bmp);
        });
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setEndpoint(final String endpoint){
        // Only the first two colon-separated pieces are used, so "cam:8080" gives host cam and
        // port 8080. Without a colon, parts[1] throws, and a non-numeric port throws
        // NumberFormatException.
        String[] parts = endpoint.split(":");

        setHost(parts[0]);
        setPort(Integer.parseInt(parts[1]));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
        new DeviceNameProvider(this).getDeviceName();
    }


}
