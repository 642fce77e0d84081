// Stand-in for the photo SDK's ExifModeCopyNothing: no EXIF data goes to the saved image.
package ly.img.android.sdk.exif.modes;

public class ExifModeCopyNothing {
}
