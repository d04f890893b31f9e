// A stand-in for the support library's ExifInterface, which the registry does not serve:
// subsampling-scale-image-view 3.10.0 reads a picture's orientation through this name.
package android.support.media;

import java.io.IOException;

/**
 * androidx.exifinterface's ExifInterface under the old support-library name.
 */
public class ExifInterface extends androidx.exifinterface.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
