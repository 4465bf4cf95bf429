/*
 * Part of a small replacement for JMagick (package magick), whose Debian build aborts the JVM
 * here: only the members the app calls. It really decodes the file and re-encodes it in the
 * format named, with Android's own image codecs.
 */
package magick;

public class MagickException extends Exception {

    public MagickException(String message) {
        super(message);
    }
}
