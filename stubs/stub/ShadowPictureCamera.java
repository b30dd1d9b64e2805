package stub;

import android.hardware.Camera;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera device: Robolectric's camera hands the JPEG callback an empty
 * array, so this shadow hands it the bytes of the picture file that the setting
 * "huipai.camera.picture" names, as if that picture had been taken.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		byte[] data;
		try {
			data = Files.readAllBytes(Paths.get(System.getProperty("huipai.camera.picture")));
		} catch (Exception e) {
			data = new byte[0];
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(data, null);
		}
	}
}
