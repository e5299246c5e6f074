/*
 * Covers posting: 发布 leads through the choice screen to the publish screen, and each sent post
 * must land in the server's feeds table. The post's type depends on the tab and page publishing
 * started from. The static helpers walk that path and can be called again on the same main screen.
 * send checks that the table grew by exactly one and returns its last row. Picture posts are
 * driven by faking picker and camera results and then matching the uploaded bytes against the
 * written file. Further tests cover a cached versus a fetched upload token, a screen rebuilt
 * during capture, and failures from empty text, an expired token and a stopped server.
 */
package com.torverex.amihui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.torverex.amihui.activity.ActivityDetail;
import com.torverex.amihui.activity.ChoosegotoActivity;
import com.torverex.amihui.activity.LoginActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.activity.PublishContentActivity;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.ActivityEntity;
import com.torverex.amihui.widget.MyListDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Native graphics lets the pictures below be written as real PNG bytes and the thumbnail pixels be
 * read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppHarness {
    /** 发布 on the screen, then 文字 or 图片 on the choice: the publish screen it opens. */
    static PublishContentActivity publish(Activity from, String kind) {
        // Keeps only the activity; tests that must recreate the screen call publishScreen to keep
        // the controller.
        return publishScreen(from, kind).get();
    }

    static ActivityController<PublishContentActivity> publishScreen(Activity from, String kind) {
        click(withText(from, "发布"));
        ChoosegotoActivity choose = follow(from, ChoosegotoActivity.class);
        click(withText(choose, kind));
        // Choosing a kind must close the choice screen as well as start the publish screen.
        assertTrue(choose.isFinishing());
        // The publish screen is launched from the intent the choice screen actually started, so
        // whatever that screen put in it reaches the launched screen.
        return launchController(PublishContentActivity.class, started(choose, PublishContentActivity.class));
    }

    /** Types the text and sends it; returns the feed the server then holds last. */
    JSONObject send(PublishContentActivity publish, String text) {
        // The row count is read before typing, so the check below proves exactly one row was
        // added.
        int before = server.table("feeds").size();
        type(publish, R.id.et_write, text);
        click(withText(publish, "发送"));
        // The screen finishes only after the server's reply is handled, so the table is read once
        // the request is done.
        waitFor("the post", publish::isFinishing);
        assertEquals(before + 1, server.table("feeds").size());
        assertEquals("发送成功", toast());
        // The new feed is taken as the table's last row, which holds as long as rows are appended.
        return server.table("feeds").getJSONObject(server.table("feeds").size() - 1);
    }

    static ListView pageList(MainActivity main, int page) {
        // The feed tests use page 0 for the common feed and page 2 for selfies.
        return (ListView) page(main, page).findViewById(R.id.shouye_item_listview);
    }

    @Test
    public void publishButtonOpensTheChoiceOfTextOrPicture() {
        MainActivity main = launch(MainActivity.class);
        click(withText(main, "发布"));
        // While logged out, 发布 opens login instead of the choice screen.
        started(main, LoginActivity.class);

        loginAs("13800000001");
        PublishContentActivity text = publish(main, "文字");
        // A text post hides the picture grid and a picture post shows it.
        assertEquals(View.GONE, text.findViewById(R.id.publish_gridView).getVisibility());
        PublishContentActivity picture = publish(main, "图片");
        assertEquals(View.VISIBLE, picture.findViewById(R.id.publish_gridView).getVisibility());

        click(withText(main, "发布"));
        ChoosegotoActivity choose = follow(main, ChoosegotoActivity.class);
        click(withText(choose, "关闭"));
        assertTrue(choose.isFinishing());
        // Closing the choice screen starts nothing at all.
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void textPostGoesToTheCommonFeed() {
        loginAs("13800000001");
        MainActivity main = launch(MainActivity.class);
        PublishContentActivity publish = publish(main, "文字");
        JSONObject feed = send(publish, "今晚工体见");
        // Type 0 is the common feed; uid 1 is the server's id for the account logged in above.
        assertEquals("0", feed.getString("type"));
        assertEquals("1", feed.getString("uid"));
        // After sending, the publish screen opens a fresh main screen whose first page lists the
        // new post first.
        MainActivity back = follow(publish, MainActivity.class);
        assertEquals("今晚工体见", feedTexts(pageList(back, 0)).get(0));
    }

    @Test
    public void selfieFromTheSelfiePageGoesToTheSelfies() {
        loginAs("13800000001");
        MainActivity main = launch(MainActivity.class);
        click(withText(main, "自拍"));
        PublishContentActivity publish = publish(main, "文字");
        // Publishing from the selfie page gives type 1, and the post then shows on page 2 once 自拍
        // is selected on the returned main screen.
        assertEquals("1", send(publish, "看台自拍").getString("type"));
        MainActivity back = follow(publish, MainActivity.class);
        click(withText(back, "自拍"));
        assertEquals("看台自拍", feedTexts(pageList(back, 2)).get(0));
    }

    /** Opens the activity on the 活动 tab's row as a tap on it does. */
    static ActivityDetail openActivity(MainActivity main, int row) {
        // Switches to the 活动 tab first so that its list is the one tapped.
        click(withText(main, "活动"));
        clickRow((ListView) main.findViewById(R.id.activity_item_listview), row);
        return follow(main, ActivityDetail.class);
    }

    @Test
    public void postFromAnActivityGoesToItsFeed() {
        loginAs("13800000001");
        ActivityDetail detail = openActivity(launch(MainActivity.class), 1);
        // The activity's id comes from the Bundle extra that the row tap put on the detail intent,
        // and is compared with the stored feed.
        String id = ((ActivityEntity) detail.getIntent().getBundleExtra("ActivityEntity")
                .getSerializable("ActivityEntity")).getActivity_id();
        PublishContentActivity publish = publish(detail, "文字");
        JSONObject feed = send(publish, "报名了，周六见");
        // Posts from an activity's detail get type 2 and carry that activity's id.
        assertEquals("2", feed.getString("type"));
        assertEquals(id, feed.getString("activity_id"));
        // Reopens the same row from the returned main screen so that the detail reloads its feed.
        ActivityDetail again = openActivity(follow(publish, MainActivity.class), 1);
        assertEquals("报名了，周六见", feedTexts((ListView) again.findViewById(R.id.activity_detail_listview)).get(0));
    }

    /** A picture as a camera or the gallery leaves it. */
    static byte[] writePicture(File file) throws Exception {
        // A 1600x1200 all-red picture: the grid shows it at 800x600, half each side, and red at
        // pixel 0,0 proves the thumbnail came from this file.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return Files.readAllBytes(writePng(bitmap, file).toPath());
    }

    /** Taps the grid's add cell: the picker list it shows. */
    static Dialog openPicker(PublishContentActivity publish) {
        GridView grid = (GridView) publish.findViewById(R.id.publish_gridView);
        // The add cell is the adapter's last item, so with no pictures the count is 1 and the cell
        // is item 0.
        int add = grid.getAdapter().getCount() - 1;
        // performItemClick needs the cell's view, so getView builds one instead of relying on the
        // grid's laid-out children.
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        settle();
        // The picker list is read as the latest dialog, so the click must have just opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void choose(Dialog dialog, String row) {
        chooseRow((MyListDialog) dialog, row);
        // Every row, 取消 included, must close the list.
        assertFalse(dialog.isShowing());
    }

    /** The upload the post's picture URL names, as the Qiniu stand-in stored it. */
    static byte[] uploaded(JSONObject feed) throws Exception {
        String url = feed.getString("pic_url");
        // The URL must carry the CDN prefix before it is mapped to the stored upload.
        assertTrue(url, url.startsWith("http://cdn.sample-app.example/"));
        return Files.readAllBytes(upload(url).toPath());
    }

    @Test
    public void picturePostFromTheGalleryUploadsWithANewToken() throws Exception {
        // With no cached token the screen must fetch one before uploading; the last line checks
        // that it kept the new one.
        MyApplication.setUpLoadToken(null);
        loginAs("13800000001");
        PublishContentActivity publish = publish(launch(MainActivity.class), "图片");
        choose(openPicker(publish), "本地选取");
        Intent pick = shadowOf(publish).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(publish.getCacheDir(), "gallery.png");
        byte[] picture = writePicture(file);
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        GridView grid = (GridView) publish.findViewById(R.id.publish_gridView);
        settle();
        // Two children: the picked picture first and the add cell after it.
        assertEquals(2, grid.getChildCount());
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.img_pic)).getDrawable()).getBitmap();
        // Width, height and corner colour are compared in one assertion, so a failure shows all
        // three.
        assertEquals(List.of(800, 600, Color.RED), List.of(shown.getWidth(), shown.getHeight(), shown.getPixel(0, 0)));

        JSONObject feed = send(publish, "主场的红");
        // The uploaded bytes equal the written file, so the whole file was sent, not the 800x600
        // thumbnail.
        assertArrayEquals(picture, uploaded(feed));
        assertFalse(MyApplication.getUpLoadToken().isEmpty());
    }

    @Test
    public void selfieOnlyWhileHomeShowsTheSelfiePage() {
        loginAs("13800000001");
        MainActivity main = launch(MainActivity.class);
        click(withText(main, "自拍"));
        click(withText(main, "活动"));
        // On the 活动 tab the post is type 0, even though 自拍 had been selected on the home tab.
        assertEquals("0", send(publish(main, "文字"), "活动页发的").getString("type"));
        click(withText(main, "首页"));
        // Back on 首页 but on the 动态 page, posts are still type 0.
        click(withText(main, "动态"));
        assertEquals("0", send(publish(main, "文字"), "动态页发的").getString("type"));
        click(withText(main, "自拍"));
        PublishContentActivity publish = publish(main, "文字");
        // Only the home tab showing the 自拍 page gives type 1.
        assertEquals("1", send(publish, "自拍页发的").getString("type"));
        MainActivity back = follow(publish, MainActivity.class);
        // The main screen that publishing returns to is on the 动态 page again, so the next post is
        // type 0.
        assertEquals("0", send(publish(back, "文字"), "回到动态页发的").getString("type"));
    }

    @Test
    public void cameraPictureUploadsWithTheCachedToken() throws Exception {
        // A cached token is used as it is; the last line shows it is unchanged after the upload.
        MyApplication.setUpLoadToken("cached-token");
        loginAs("13800000001");
        ActivityController<PublishContentActivity> screen = publishScreen(launch(MainActivity.class), "图片");
        PublishContentActivity publish = screen.get();
        GridView grid = (GridView) publish.findViewById(R.id.publish_gridView);
        // 取消 closes the list and starts no activity.
        choose(openPicker(publish), "取消");
        assertNull(shadowOf(publish).getNextStartedActivity());

        choose(openPicker(publish), "拍照上传");
        Intent camera = shadowOf(publish).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture adds nothing, so only the add cell remains.
        shadowOf(publish).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(1, grid.getAdapter().getCount());

        choose(openPicker(publish), "拍照上传");
        camera = shadowOf(publish).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] picture = writePicture(new File(output.getPath()));
        // The result arrives on the new instance with no data intent, so the screen must keep the
        // camera's output path across recreation; the grid is looked up again on it.
        publish = screen.recreate().get();   // the system rebuilt the screen while the camera showed
        grid = (GridView) publish.findViewById(R.id.publish_gridView);
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, grid.getAdapter().getCount());

        assertArrayEquals(picture, uploaded(send(publish, "现场拍的")));
        assertEquals("cached-token", MyApplication.getUpLoadToken());
    }

    @Test
    public void failedSendsSayWhyAndPostNothing() throws Exception {
        MyApplication.setUpLoadToken(null);
        loginAs("13800000001");
        MainActivity main = launch(MainActivity.class);
        PublishContentActivity publish = publish(main, "文字");
        click(withText(publish, "发送"));
        // Empty text is refused on the screen with a toast and no request.
        assertEquals("发送内容不能为空", toast());

        // With an invalid session token the server refuses the post, and the screen finishes and
        // opens login.
        MyApplication.instance().setToken("expired");
        type(publish, R.id.et_write, "过期了");
        click(withText(publish, "发送"));
        waitFor("the reply", publish::isFinishing);
        started(publish, LoginActivity.class);

        loginAs("13800000001");
        publish = publish(main, "图片");
        choose(openPicker(publish), "本地选取");
        File file = new File(publish.getCacheDir(), "gallery.png");
        writePicture(file);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        int feeds = server.table("feeds").size();
        // Stopping the server makes the send fail: the screen stays open, toasts 网络异常, adds no
        // feed and still holds no upload token.
        server.stop();
        type(publish, R.id.et_write, "断网了");
        click(withText(publish, "发送"));
        // Waits on the toast because on failure nothing finishes to wait for.
        waitFor("the error", () -> "网络异常".equals(toast()));
        assertFalse(publish.isFinishing());
        assertNull(MyApplication.getUpLoadToken());
        assertEquals(feeds, server.table("feeds").size());
    }
}
