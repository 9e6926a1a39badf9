package format.epub.common.image;

/**
 * Makes drawable handles from image data.
 */
public abstract class ImageHandleFactory implements ImageSource {
    public abstract ImageHandle createHandle(ImageData data);
}
