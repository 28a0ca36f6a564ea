/*
 * Stands in for the camera (a device, not part of the app): its memory card, a folder of media
 * files it is given, and the pictures it makes from them (thumbnails, live-view frames).
 */
package camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

final class MediaFolder {

    final File dir;

    MediaFolder(File dir) {
        this.dir = dir;
    }

    /** The file of that name in the folder (only its last path segment counts), else null. */
    File file(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File file = new File(dir, new File(name).getName());
        return file.isFile() ? file : null;
    }

    /** The pictures (video == false) or the videos of the folder, by name. */
    List<File> files(boolean video) {
        List<File> list = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                String type = contentType(f);
                if (f.isFile() && (video ? type.startsWith("video/") : type.startsWith("image/"))) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    long usedBytes() {
        long used = 0;
        File[] all = dir.listFiles();
        for (File f : all != null ? all : new File[0]) {
            used += f.length();
        }
        return used;
    }

    static String contentType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "dng":
                return "image/x-adobe-dng";
            case "mp4":
                return "video/mp4";
            case "mov":
                return "video/quicktime";
            default:
                return "application/octet-stream";
        }
    }

    /** The decoded picture, or null when the JDK cannot decode it (videos, DNG). */
    static BufferedImage read(File file) {
        try {
            return file != null ? ImageIO.read(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The source scaled to cover w x h (centred, cropped), a mid-grey field without a source; then
     * brightened or darkened by the exposure compensation (thirds of a stop).
     */
    static BufferedImage render(BufferedImage source, int w, int h, int exposureThirds) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        if (source != null) {
            double scale = Math.max((double) w / source.getWidth(), (double) h / source.getHeight());
            int sw = (int) Math.ceil(source.getWidth() * scale);
            int sh = (int) Math.ceil(source.getHeight() * scale);
            g.drawImage(source, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        } else {
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, w, h);
        }
        g.dispose();
        double gain = Math.pow(2, exposureThirds / 3.0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = img.getRGB(x, y);
                int r = Math.min(255, (int) (((p >> 16) & 0xff) * gain));
                int gr = Math.min(255, (int) (((p >> 8) & 0xff) * gain));
                int b = Math.min(255, (int) ((p & 0xff) * gain));
                img.setRGB(x, y, (r << 16) | (gr << 8) | b);
            }
        }
        return img;
    }

    /** The picture turned a quarter counter-clockwise: a quarter turn clockwise shows it upright again. */
    static BufferedImage turnedLeft(BufferedImage upright) {
        BufferedImage img = new BufferedImage(upright.getHeight(), upright.getWidth(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < upright.getHeight(); y++) {
            for (int x = 0; x < upright.getWidth(); x++) {
                img.setRGB(y, upright.getWidth() - 1 - x, upright.getRGB(x, y));
            }
        }
        return img;
    }

    /** Pixels row by row, each R, G, B, A: the frame format of the WebRTC stand-in. */
    static byte[] rgba(BufferedImage img) {
        byte[] out = new byte[img.getWidth() * img.getHeight() * 4];
        int i = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                out[i++] = (byte) (p >> 16);
                out[i++] = (byte) (p >> 8);
                out[i++] = (byte) p;
                out[i++] = (byte) 0xff;
            }
        }
        return out;
    }

    /** A JPEG thumbnail 320 pixels wide of the picture. */
    static byte[] thumbnail(BufferedImage source) {
        int h = Math.max(1, source.getHeight() * 320 / source.getWidth());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(render(source, 320, h, 0), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
