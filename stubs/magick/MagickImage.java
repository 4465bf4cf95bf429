/*
 * Part of a small replacement for JMagick (package magick), whose Debian build aborts the JVM
 * here: only the members the app calls. It really decodes the file and re-encodes it in the
 * format named, with Android's own image codecs.
 */
package magick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class MagickImage {

    private Bitmap image;
    private String fileName;
    private String magick;

    /** reads the image that the info names */
    public MagickImage(ImageInfo info) throws MagickException {
        image = BitmapFactory.decodeFile(info.fileName);
        if (image == null) {
            throw new MagickException("unable to read image " + info.fileName);
        }
        fileName = info.fileName;
    }

    /** where writeImage writes */
    public void setFileName(String fileName) throws MagickException {
        this.fileName = fileName;
    }

    /** the format writeImage writes: webp, jpeg (jpg) or png */
    public void setMagick(String magick) throws MagickException {
        this.magick = magick;
    }

    public boolean writeImage(ImageInfo info) throws MagickException {
        if (image == null) {
            throw new MagickException("no image");
        }
        String format = (magick != null ? magick : fileName.substring(fileName.lastIndexOf('.') + 1))
                .toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat compressFormat;
        if (format.equals("webp")) {
            compressFormat = Bitmap.CompressFormat.WEBP;
        } else if (format.equals("jpeg") || format.equals("jpg")) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        } else if (format.equals("png")) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else {
            throw new MagickException("unsupported format " + format);
        }
        // written beside the target, then moved over it, so the source may be the target
        File target = new File(fileName);
        File temp = new File(target.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            if (!image.compress(compressFormat, 90, out)) {
                throw new MagickException("unable to encode " + format);
            }
        } catch (IOException e) {
            temp.delete();
            throw new MagickException(e.toString());
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new MagickException("unable to write " + fileName);
        }
        return true;
    }

    public void destroyImages() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }
}
