/*
 * Part of a small replacement for JMagick (package magick), whose Debian build aborts the JVM
 * here: only the members the app calls. It really decodes the file and re-encodes it in the
 * format named, with Android's own image codecs.
 */
package magick;

/** the file an image is read from */
public class ImageInfo {

    final String fileName;

    public ImageInfo(String fileName) throws MagickException {
        if (fileName == null) {
            throw new MagickException("no file name");
        }
        this.fileName = fileName;
    }
}
