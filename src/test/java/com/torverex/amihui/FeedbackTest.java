/*
 * Exercises the feedback actions reached from the home tab's rows: liking feeds and news, listing
 * and posting comments, the news detail screen, and the share intent. Each test launches
 * MainActivity, moves the home pager to a page with feedList and then drives rows by clicks. It
 * checks the row text, the toast and the matching record in the server's tables together. Logins
 * happen partway through a test with loginAs, so the same control is tried once logged out and
 * once logged in.
 */
package com.torverex.amihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.torverex.amihui.activity.CommentListActivity;
import com.torverex.amihui.activity.LoginActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.activity.NewsDetailActivity;
import com.torverex.amihui.model.CommentEntity;
import com.torverex.amihui.widget.AutoListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Likes, comments, the news detail and shares from the home tab's rows. */
public class FeedbackTest extends AppHarness {

    /**
     * Sets the pager first and settles before reading the page's list, because the page view is
     * looked up only after the switch; in these tests page 0 holds feeds and page 1 holds news.
     */
    private static ListView feedList(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
        settle();
        return (ListView) page(main, page).findViewById(R.id.shouye_item_listview);
    }

    /**
     * Reads comment bodies from the adapter items rather than from row views, so the order checked
     * is the adapter's order; every item is cast to CommentEntity.
     */
    private static List<String> commentTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            texts.add(((CommentEntity) item(list, i)).getComment_content());
        }
        return texts;
    }
    @Test
    public void likesNeedALoginAndCountOncePerUser() {
        // A like tapped before any login is expected to open LoginActivity instead of counting.
        MainActivity main = launch(MainActivity.class);
        ListView feeds = feedList(main, 0);
        click(row(feeds, 0).findViewById(R.id.rl_zan));
        started(main, LoginActivity.class);

        loginAs("13800000003");
        View row = row(feeds, 0);                           // feed 3, liked once before
        click(row.findViewById(R.id.rl_zan));
        // Feed 3 starts with one like, so this user's tap shows 2 in the row and on the server,
        // and the like control becomes disabled.
        assertEquals("2 次", text(row, R.id.txt_zan_num));
        assertFalse(row.findViewById(R.id.rl_zan).isEnabled());
        assertEquals("2", record("feeds", "feed_id", "3").getString("feed_like_count"));
        // The same user liking again is refused with a toast and the server count stays at 2, so a
        // like counts once per user.
        click(row(feeds, 0).findViewById(R.id.rl_zan));    // the same user again
        assertEquals("赞异常", toast());
        assertEquals("2", record("feeds", "feed_id", "3").getString("feed_like_count"));

        View news = row(feedList(main, 1), 0);              // news 6, a like of type 0
        click(news.findViewById(R.id.rl_zan));
        // News rows use the same like control, and the row text and the news table's like_count
        // both read 22 after the tap.
        assertEquals("22 次", text(news, R.id.txt_zan_num));
        assertEquals("22", record("news", "id", "6").getString("like_count"));
    }

    @Test
    public void commentsListNewestFirstTakeNewOnesAndLikes() {
        MainActivity main = launch(MainActivity.class);
        View feedRow = row(feedList(main, 0), 2);           // feed 1, with two comments
        // Commenting, like liking, first routes a logged-out user to LoginActivity.
        click(feedRow.findViewById(R.id.rl_pl));
        started(main, LoginActivity.class);

        loginAs("13800000003");
        // After the login the same row view is tapped again, and this time it opens
        // CommentListActivity for that feed.
        click(feedRow.findViewById(R.id.rl_pl));
        CommentListActivity comments = follow(main, CommentListActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.org_comment_listview);
        assertEquals(List.of("羡慕在现场的。", "现场听得嗓子都哑了。"), commentTexts(list));

        // Sending with an empty message box is rejected by a toast and adds nothing to the list.
        click(withText(comments, "发送"));
        assertEquals("内容不能为空", toast());
        type(comments, R.id.et_msg, "下次一起去");
        click(withText(comments, "发送"));
        // The new comment goes to the top of the list and raises the feed's comment count on the
        // server from 2 to 3.
        assertEquals(List.of("下次一起去", "羡慕在现场的。", "现场听得嗓子都哑了。"), commentTexts(list));
        assertEquals("3", record("feeds", "feed_id", "1").getString("feed_comment_count"));

        View second = row(list, 1);                         // comment 5, no likes yet
        // Tapping the good count likes comment 5, moving it from 0 to 1 both on screen and in the
        // comments table.
        click(second.findViewById(R.id.txt_good_num));
        assertEquals("1", text(second, R.id.txt_good_num));
        assertEquals("1", record("comments", "comment_id", "5").getString("comment_like_count"));
        View again = row(list, 1);                          // scrolled away and back
        assertEquals("1", text(again, R.id.txt_good_num));
        // Both the count and the disabled state must hold in the row read again, not only in the
        // view that was tapped.
        assertFalse(again.findViewById(R.id.txt_good_num).isEnabled());

        // With the server stopped, a refresh must fail with the network toast and still end the
        // list's loading state.
        server.stop();
        refresh((AutoListView) list);
        assertEquals("网络异常", toast());
        assertNotLoading((AutoListView) list);
    }

    @Test
    public void newsDetailShowsTheArticleAndCountsComments() {
        MainActivity main = launch(MainActivity.class);
        // Tapping the row's li_pos area opens NewsDetailActivity, and follow moves the test onto
        // that screen.
        click(row(feedList(main, 1), 5).findViewById(R.id.li_pos));    // news 1, two comments
        NewsDetailActivity detail = follow(main, NewsDetailActivity.class);
        // The comment count, the title and the WebView's loaded URL all come from news 1.
        assertEquals("2条评论", text(detail.getWindow().getDecorView(), R.id.txt_pl_count));
        assertEquals("主场2比1逆转取胜", text(detail.getWindow().getDecorView(), R.id.txt_newstitle));
        assertEquals("http://www.example.com/news/1.html",
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.wb_news)).getLastLoadedUrl());
        ListView list = (ListView) detail.findViewById(R.id.newsdetail_listview);
        assertEquals(List.of("恭喜恭喜，下场见。", "逆转太提气了！"), commentTexts(list));

        // Sending from the detail screen while logged out opens LoginActivity; after logging in as
        // user 2, the typed comment is sent from the same screen.
        click(withText(detail, "发送"));
        started(detail, LoginActivity.class);
        loginAs("13800000002");
        type(detail, R.id.et_msg, "主场见");
        click(withText(detail, "发送"));
        // Posting raises the header count from 2 to 3 and puts the new comment first.
        assertEquals("3条评论", text(detail.getWindow().getDecorView(), R.id.txt_pl_count));
        assertEquals("主场见", commentTexts(list).get(0));

        // Tapping the count opens the full comment list; the comment bundle carries comment_type 0
        // and the id of the news shown, 1.
        click(detail.findViewById(R.id.txt_pl_count));
        Intent comments = started(detail, CommentListActivity.class);
        assertEquals("0", comments.getBundleExtra("comment").getString("comment_type"));
        assertEquals("1", comments.getBundleExtra("comment").getString("comment_object_id"));
    }

    @Test
    public void sharesCarryTitleTextAndLink() {
        MainActivity main = launch(MainActivity.class);
        // Sharing needs no login; the feed share's subject is a fixed app line, and its text is
        // the feed content, a space and the feed's link.
        click(row(feedList(main, 0), 0).findViewById(R.id.rl_share));
        Intent share = shared(main);
        assertEquals("阿迷会App-分享你的心情", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("一个人也要坚持看球。 http://www.example.com/feed/3", share.getStringExtra(Intent.EXTRA_TEXT));

        // For news the subject becomes the news title, and the text keeps the same form of
        // content, a space and the link.
        click(row(feedList(main, 1), 0).findViewById(R.id.rl_share));
        share = shared(main);
        assertEquals("队长续约至2027年", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("队长与俱乐部签下新合同。 http://www.example.com/news/6", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
