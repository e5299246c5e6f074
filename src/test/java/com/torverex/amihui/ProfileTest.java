/*
 * Drives the profile screen a newly registered user must fill in, from the intro screen's routing
 * to the record stored on the server. The tests fill the nickname, the city (through the address
 * wheel dialog) and the gender. They choose an avatar by camera or by gallery, then check the
 * stored fields and the uploaded bytes in the users table. On the camera path the crop screen's
 * result is carried back to the profile screen by hand. The order is: choose the row, write the
 * file the capture intent names, deliver the result, launch the crop screen, then deliver its
 * result. A third test checks the crop window on its own.
 */
package com.torverex.amihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torverex.amihui.activity.ImageCropActivity;
import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.activity.RegistInfoActivity;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.widget.MyListDialog;
import com.torverex.amihui.widget.cropper.CropImageView;
import com.torverex.amihui.widget.wheel.ChangeAddressDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Native graphics makes setPixel, getPixel, PNG encoding and sameAs work on real pixels, which the
 * pixel and byte assertions in these tests depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppHarness {
    private static final String NEW_PHONE = AccountTest.NEW_PHONE;

    /** 200x400, red growing with x and green with y: a pixel tells where it came from. */
    private static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 400; y++) {
                // x*255/199 spreads x = 0..199 over red 0..255, and y*255/399 spreads y = 0..399
                // over green 0..255. For example, x = 100 gives 25500/199 = 128 and y = 200 gives
                // 51000/399 = 127 after integer division.
                b.setPixel(x, y, Color.rgb(x * 255 / 199, y * 255 / 399, 0));
            }
        }
        return b;
    }

    /** Taps the avatar and a row of its photo menu; returns the intent the row started. */
    private static Intent choosePhoto(RegistInfoActivity info, String label) {
        click(info.findViewById(R.id.img_head));
        // The menu is read as the latest dialog, so the avatar tap must be the one that just
        // opened it.
        chooseRow((MyListDialog) ShadowDialog.getLatestDialog(), label);
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        return shadowOf(info).getNextStartedActivity();
    }

    private static Bitmap preview(RegistInfoActivity info) {
        // The casts require the avatar to hold a BitmapDrawable, so this is only called after a
        // photo has been applied.
        return ((BitmapDrawable) ((ImageView) info.findViewById(R.id.img_head)).getDrawable()).getBitmap();
    }

    private static void pick(Dialog dialog, int wheel, String text) {
        ChangeAddressDialog.Wheel w = (ChangeAddressDialog.Wheel) dialog.findViewById(wheel);
        // Selects the wheel entry by its shown label; indexOf gives -1 when the text is not among
        // the values.
        w.setValue(Arrays.asList(w.getDisplayedValues()).indexOf(text));
    }

    private static File uploaded(JSONObject user) {
        return upload(user.getString("avatar"));
    }

    @Test
    public void newUserCompletesTheProfileWithACameraAvatar() throws Exception {
        loginAs(NEW_PHONE);
        MyApplication.setUpLoadToken(null);
        IntroActivity intro = launch(IntroActivity.class);
        // The intro screen routes by itself and finishes; for this user it must go to the profile
        // screen, which follow then resolves.
        waitFor("routing", intro::isFinishing);
        RegistInfoActivity info = follow(intro, RegistInfoActivity.class);

        type(info, R.id.edt_nickname, "新球迷");
        click(info.findViewById(R.id.edt_city));
        Dialog address = ShadowDialog.getLatestDialog();
        // Province comes first because 徐汇区 is looked up among the city wheel's labels, which must
        // contain it once 上海 is chosen.
        pick(address, R.id.np_province, "上海");
        pick(address, R.id.np_city, "徐汇区");
        click(address.findViewById(R.id.btn_ok));
        click(info.findViewById(R.id.btn_female));

        Intent camera = choosePhoto(info, "拍照上传");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is acted out by writing the picture to the path in the capture intent's
        // EXTRA_OUTPUT, then delivering RESULT_OK with no data intent.
        writePng(picture(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // A successful capture makes the profile screen start the crop screen. That intent
        // launches it here and serves below as the request that the crop result answers.
        Intent toCrop = started(info, ImageCropActivity.class);
        ImageCropActivity crop = launch(ImageCropActivity.class, toCrop);
        click(crop.findViewById(R.id.title_right));
        Intent cropped = shadowOf(crop).getResultIntent();
        // The crop screen's code and intent are handed to the profile screen against the intent
        // that started it, because Robolectric does not pass results between activities by itself.
        shadowOf(info).receiveResult(toCrop, shadowOf(crop).getResultCode(), cropped);
        // The preview must equal the cropped file as decoded, not the original 200x400 picture.
        assertTrue(preview(info).sameAs(BitmapFactory.decodeFile(cropped.getStringExtra(ImageCropActivity.IMG_PATH))));

        click(withText(info, "完成"));
        waitFor("the profile to be sent", info::isFinishing);
        started(info, MainActivity.class);
        JSONObject user = record("users", "phone", NEW_PHONE);
        assertEquals("新球迷", user.getString("nick_name"));
        // The city is stored as the province and city names joined with no separator.
        assertEquals("上海徐汇区", user.getString("city"));
        // Tapping female stores gender 2; the gallery test taps no gender and expects 1.
        assertEquals("2", user.getString("gender"));
        // Bytes are compared, not pixels, so re-encoding the cropped file before the upload would
        // fail here.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(cropped.getStringExtra(ImageCropActivity.IMG_PATH)).toPath()),
                Files.readAllBytes(uploaded(user).toPath())));
    }

    @Test
    public void profileNeedsEveryFieldAndAnAvatarAndTakesAGalleryPick() throws Exception {
        loginAs(NEW_PHONE);
        RegistInfoActivity info = launch(RegistInfoActivity.class);
        type(info, R.id.edt_nickname, "新球迷");
        click(withText(info, "完成"));
        // Only the nickname is filled, so 完成 is refused with the incomplete-profile toast.
        assertEquals("请填写完整个人信息", toast());
        click(info.findViewById(R.id.edt_city));
        // Confirming the address dialog untouched keeps its defaults, which the next line reads as
        // 北京东城区.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals("北京东城区", ((TextView) info.findViewById(R.id.edt_city)).getText().toString());
        type(info, R.id.edt_nickname, "");
        click(withText(info, "完成"));
        // A count of 2 shows that emptying the nickname again brought a second refusal.
        assertEquals(2, ShadowToast.shownToastCount());
        type(info, R.id.edt_nickname, "新球迷");
        click(withText(info, "完成"));
        // With every field filled but no avatar, the refusal changes to asking for one.
        assertEquals("请选择头像", toast());

        Intent gallery = choosePhoto(info, "本地选取");
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = writePng(picture(), new File(info.getCacheDir(), "pick.png"));
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Unlike the camera path, a gallery pick goes straight to the preview uncropped, so it
        // equals the whole picture.
        assertTrue(preview(info).sameAs(picture()));

        click(withText(info, "完成"));
        waitFor("the profile to be sent", info::isFinishing);
        started(info, MainActivity.class);
        JSONObject user = record("users", "phone", NEW_PHONE);
        assertEquals("1", user.getString("gender"));
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded(user).toPath())));
    }

    @Test
    public void cropWindowStaysSquareMovesByDragAndSavesThePixelsUnderIt() throws Exception {
        Bitmap picture = picture();
        File file = writePng(picture, new File(System.getProperty("java.io.tmpdir"), "crop-source.png"));
        ImageCropActivity crop = launch(ImageCropActivity.class,
                new Intent().putExtra(ImageCropActivity.IMG_URI, Uri.fromFile(file).toString()));
        CropImageView view = (CropImageView) crop.findViewById(R.id.ci);
        // The drag is expected to leave the window square and over the picture's top centre, as
        // the check below assumes.
        drag(view, view.getHeight() / 2f, 0);
        click(crop.findViewById(R.id.title_right));

        Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra(ImageCropActivity.IMG_PATH));
        int size = saved.getWidth();
        assertEquals(size, saved.getHeight());
        assertTrue(size > 100);
        // The square is expected to be horizontally centred at the top. With a 150-pixel square,
        // left = (200 - 150) / 2 = 25 and y starts at 0.
        int left = (picture.getWidth() - size) / 2;
        // Every 10th pixel is sampled each way. Red rises about 1.28 per x step and green about
        // 0.64 per y step, so the tolerance of 10 allows rounding but catches a window off by
        // about 8 pixels across or 16 down.
        for (int y = 0; y < size; y += 10) {
            for (int x = 0; x < size; x += 10) {
                int want = picture.getPixel(left + x, y);
                int got = saved.getPixel(x, y);
                assertTrue(x + "," + y, Math.abs(Color.red(want) - Color.red(got)) < 10
                        && Math.abs(Color.green(want) - Color.green(got)) < 10);
            }
        }
    }
}
