/*
 * Drives UserInfoEditorActivity after a phone login. One test edits the name; the other picks a
 * gallery picture and follows it through UserCenterCropAvatarAndUploadActivity into the
 * StandInServer store's pictures. The editor is started directly with a UserEditorInfo under
 * key_user_info. The gallery request is answered by handing back a PNG written to disk as the
 * result of its ACTION_PICK intent.
 */
package com.qq.reader.module.imgpicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.UserInfoEditorActivity;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.qq.reader.module.usercenter.view.UserCenterCropAvatarAndUploadActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile editor's avatar: a picture chosen in the gallery opens in the crop screen under a
 * round frame, and its crop (200 x 200) goes up to the stand-in; the editor then shows the new
 * avatar as under review. Its name: a blank one can't be sent, a new one is.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarPickJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        // Login comes before launch, so the program starts with a user already signed in.
        ProgramHost.loginByPhone();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
        // Robolectric denies permissions not granted on the app's shadow, so write storage is
        // granted up front.
        shadowOf(host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aBlankNameCannotBeSentAndANewOneIs() throws Exception {
        UserEditorInfo info = new UserEditorInfo();
        info.setNickName("Reader");
        host.current().startActivity(new Intent(host.app(), UserInfoEditorActivity.class).putExtra("key_user_info", info));
        Activity editor = host.settle();
        host.tap("user_name_container");
        host.type("user_center_sign_et", " ");
        host.tap("确定");
        // A name of one space counts as blank: sending it shows a dialog, and the editor keeps
        // showing Reader.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Reader", ((TextView) editor.findViewById(R.id.user_name)).getText().toString());

        host.type("user_center_sign_et", "Ada");
        host.tap("确定");
        assertEquals("Ada", ((TextView) editor.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aGalleryPictureIsCroppedAndUploaded() throws Exception {
        UserEditorInfo info = new UserEditorInfo();
        info.setNickName("Reader");
        Intent open = new Intent(host.app(), UserInfoEditorActivity.class).putExtra("key_user_info", info);
        host.current().startActivity(open);
        Activity editor = host.settle();
        assertTrue(editor instanceof UserInfoEditorActivity);

        host.tap("crop_img");
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        // This is the request the album choice started, taken so the same intent can be answered
        // below.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File dir = new File("target/pictures");
        dir.mkdirs();
        File picture = new File(dir, "avatar.png");
        // A 300 x 500 picture of one colour, so the 200 x 200 crop comes from a source of another
        // size and shape.
        Bitmap bitmap = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00AA00);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Hands the PNG's file uri back as the answer to that exact request, which opens the crop
        // screen.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity crop = host.settle();
        assertTrue(crop instanceof UserCenterCropAvatarAndUploadActivity);

        // Pictures are counted first so the upload can be found as the one new entry, at position
        // before.
        int before = StandInServer.shared().getStore().pictures.size();
        host.find("btn_ok").performClick();
        // The upload is waited for until the crop screen finishes, up to 200 rounds of 50 ms,
        // about 10 s.
        for (int i = 0; i < 200 && !crop.isFinishing(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(1010, shadowOf(crop).getResultCode());
        assertEquals(before + 1, StandInServer.shared().getStore().pictures.size());
        byte[] sent = StandInServer.shared().getStore().pictures.values().toArray(new byte[0][])[before];
        Bitmap up = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Decoded, the sent bytes are 200 x 200 even though the source was 300 x 500.
        assertEquals(200, up.getWidth());
        assertEquals(200, up.getHeight());

        host.settle();
        // After settling, the audit text shows the app's access_checking string: the new avatar is
        // under review.
        assertEquals(editor.getString(R.string.access_checking), ((TextView) editor.findViewById(R.id.tv_audit)).getText().toString());
    }
}
