/*
 * Checks MainActivity's photo flows end to end: taking a picture, picking one from the gallery,
 * their Plus variants with a size, and cropping, with every result reaching Unity as a message. A
 * ContentProvider registered under the media authority plays MediaStore: held() gives each file a
 * numbered content uri, query() answers with its DATA path, and call() holds the path passed to
 * it. shoot() and pick() play the camera and gallery apps by writing a JPEG and delivering the
 * activity result. photoMessages() turns Unity's recorded messages into Method:arg strings,
 * reducing each Base64 picture to its decoded WxH, so expected sizes compare as text.
 */
package com.norravex.sh;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;
import com.weldeza.authorization.DalleRioGaeaBtn.DalleRioGaeaBtnGooglePlus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends BridgeTestBase {
	/** MediaStore: a scanned or held file gets a content uri, and a query gives its DATA path. */
	private final Map<Uri, File> media = new HashMap<Uri, File>();

	@Before
	public void mediaStore() {
		ContentProvider store = new ContentProvider() {
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				// Holds the file named by arg and returns its new uri under EXTRA_STREAM.
				out.putParcelable(Intent.EXTRA_STREAM, held(new File(arg)));
				return out;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// a document that the store doesn't hold has no DATA column
				File file = media.get(uri);
				// A held uri answers with its DATA path; any other uri gets only a DISPLAY_NAME of
				// its last segment, as the document test needs.
				MatrixCursor row = new MatrixCursor(new String[] {file == null ? OpenableColumns.DISPLAY_NAME : MediaStore.Images.Media.DATA});
				row.addRow(new Object[] {file == null ? uri.getLastPathSegment() : file.getPath()});
				return row;
			}

			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		store.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal("media", store);
	}

	private Uri held(File file) {
		// Numbers follow the map size, so the first held file is media/1, the next media/2.
		Uri uri = Uri.parse("content://media/external/images/media/" + (media.size() + 1));
		media.put(uri, file);
		return uri;
	}

	/** Writes a JPEG of width x height where a camera, the gallery or the cropper keeps it. */
	private static File jpeg(File file, int width, int height) throws IOException {
		// Parents are created because directories such as DCIM under the external files directory
		// may not exist yet.
		file.getParentFile().mkdirs();
		// A blank RGB image of the requested size; only its dimensions are ever checked.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Unity's photo messages as "Method:arg", a Base64 picture given as its size "WxH". */
	private static List<String> photoMessages() {
		List<String> out = new ArrayList<String>();
		for (String m : UnityPlayer.getMessages()) {
			// Messages have the form Object.Method(arg); this splits at the first '(' and drops
			// the final ')'.
			String method = m.substring(0, m.indexOf('('));
			String arg = m.substring(m.indexOf('(') + 1, m.length() - 1);
			// Only non-empty photo arguments are decoded as pictures; CandleShowPhoto's empty
			// argument stays empty.
			if (method.contains("Photo") && !arg.isEmpty()) {
				byte[] jpeg = Base64.decode(arg, Base64.DEFAULT);
				Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				arg = picture.getWidth() + "x" + picture.getHeight();
			}
			// Init and login callbacks are left out so only photo messages are compared.
			if (!method.endsWith("AndroidSdkCallBack")) {
				out.add(method + ":" + arg);
			}
		}
		return out;
	}

	private static IntentForResult asked(MainActivity game, int code) {
		IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(code, request.requestCode);
		return request;
	}

	/** The camera app: writes the shot where EXTRA_OUTPUT points and returns OK. */
	private File shoot(MainActivity game, IntentForResult camera) throws IOException {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// EXTRA_OUTPUT must be a uri the store holds; the 1500x1000 shot is written to that uri's
		// file.
		File shot = jpeg(media.get((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 1500, 1000);
		// The camera returns no data intent, so MainActivity has to read the file it named itself.
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return shot;
	}

	/** The gallery app: returns the picked picture's uri. */
	private static void pick(MainActivity game, IntentForResult picker, Uri picture) {
		assertEquals(Intent.ACTION_PICK + " image/jpeg", picker.intent.getAction() + " " + picker.intent.getType());
		shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void cameraAndGalleryPicturesReachUnity() throws Exception {
		MainActivity game = startMain();
		game.TakePhotoChoose();
		File shot = shoot(game, asked(game, MainActivity.PIC_TAKE_PHOTO));
		game.TakePickChoose();
		Uri picture = held(jpeg(new File(game.getExternalFilesDir(null), "DCIM/p.jpg"), 800, 600));
		pick(game, asked(game, MainActivity.PIC_TAKE_PICK), picture);
		// Plus without crop gives only ShowPhotoPlus, with no path and no mini copy.
		game.TakePhotoChoosePlus(false, 200, 300, 70);
		shoot(game, asked(game, MainActivity.PIC_TAKE_PHOTO_PLUS));
		game.TakePickChoosePlus(false, 200, 300, 70);
		pick(game, asked(game, MainActivity.PIC_TAKE_PICK_PLUS), picture);
		// The 1500x1000 shot shows as 750x500 with an 80x53 mini copy, and the 800x600 pick as
		// 667x500 with 80x60; the Plus calls give 300x200 and 267x200, each keeping the source's
		// aspect ratio.
		assertEquals(asList("GameMain.GetPath:" + shot, "GameMain.ShowPhoto:750x500", "GameMain.SaveMiniPhoto:80x53",
				"GameMain.ShowPhoto:667x500", "GameMain.SaveMiniPhoto:80x60",
				"GameMain.ShowPhotoPlus:300x200", "GameMain.ShowPhotoPlus:267x200"), photoMessages());
	}

	@Test
	public void galleryDocumentsWithoutAFilePathAreReadThroughTheirUri() throws Exception {
		MainActivity game = startMain();
		Uri document = Uri.parse("content://media/document/image%3A7");
		byte[] bytes = Files.readAllBytes(jpeg(new File(game.getFilesDir(), "d.jpg"), 100, 100).toPath());
		// The resolver serves the JPEG bytes for the document uri directly, since the provider
		// gives it no file path.
		shadowOf(game.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(bytes));
		game.TakePickChoose();
		pick(game, asked(game, MainActivity.PIC_TAKE_PICK), document);
		// Waits until the mini copy has been sent before starting the Plus pick.
		idleUntil(() -> count("GameMain.SaveMiniPhoto") == 1);
		game.TakePickChoosePlus(false, 200, 300, 70);
		pick(game, asked(game, MainActivity.PIC_TAKE_PICK_PLUS), document);
		// At 100x100 the picture shows unscaled, and its mini copy is 60x60.
		assertEquals(asList("GameMain.ShowPhoto:100x100", "GameMain.SaveMiniPhoto:60x60", "GameMain.ShowPhotoPlus:100x100"),
				photoMessages());
	}

	@Test
	public void plusPicturesToCropGoThroughTheCropperToShowPhotoPlus() throws Exception {
		MainActivity game = startMain();
		// With crop on, the shot is sent first to the system crop action under PIC_CUT_RESULT.
		game.TakePhotoChoosePlus(true, 256, 256, 80);
		File shot = shoot(game, asked(game, MainActivity.PIC_TAKE_PHOTO_CUT_PLUS));
		IntentForResult crop = asked(game, MainActivity.PIC_CUT_RESULT);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(256, crop.intent.getIntExtra("outputX", 0));
		assertEquals(Uri.fromFile(shot), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The cropper writes back over the shot's own file, so it is rewritten at 256x256 before
		// the result arrives.
		jpeg(shot, 256, 256);
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, null);

		Uri picked = held(jpeg(new File(game.getFilesDir(), "q.jpg"), 640, 480));
		game.TakePickChoosePlus(true, 256, 256, 80);
		pick(game, asked(game, MainActivity.PIC_TAKE_PICK_CUT_PLUS), picked);
		crop = asked(game, MainActivity.PIC_CUT_RESULT);
		assertEquals(picked, crop.intent.getData());
		// The picked picture's crop is read from the shot's file too, so the 200x200 written there
		// is what ShowPhotoPlus reports.
		jpeg(shot, 200, 200);
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals(asList("GameMain.ShowPhotoPlus:256x256", "GameMain.ShowPhotoPlus:200x200"), photoMessages());
	}

	@Test
	public void cancelsAndEmptyCropsReachUnityAsCandleShowPhoto() throws Exception {
		MainActivity game = startMain();
		game.TakePhotoChoose();
		shadowOf(game).receiveResult(asked(game, MainActivity.PIC_TAKE_PHOTO).intent, Activity.RESULT_CANCELED, null);
		// a result of the SDK's own request is not a photo
		game.startActivityForResult(new Intent("sdk.SIGN_IN"), DalleRioGaeaBtnGooglePlus.RC_SIGN_IN);
		// This cancel must send nothing; only the camera cancel and the empty crop produce the two
		// messages expected below.
		shadowOf(game).receiveResult(asked(game, DalleRioGaeaBtnGooglePlus.RC_SIGN_IN).intent, Activity.RESULT_CANCELED, null);
		// a cropper that wrote nothing
		game.TakePhotoChoosePlus(true, 256, 256, 80);
		// Deleting the shot leaves the crop result with no picture, which reports CandleShowPhoto
		// with an empty argument.
		shoot(game, asked(game, MainActivity.PIC_TAKE_PHOTO_CUT_PLUS)).delete();
		shadowOf(game).receiveResult(asked(game, MainActivity.PIC_CUT_RESULT).intent, Activity.RESULT_OK, null);
		assertEquals(asList("GameMain.CandleShowPhoto:", "GameMain.CandleShowPhoto:"), photoMessages());
	}
}
