package com.torverex.amihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.torverex.amihui.activity.IntroActivity;
import com.torverex.amihui.activity.MainActivity;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.widget.AutoListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HomeTest extends AppHarness {

    private List<String> serverFeedTexts(String type) {
        List<JSONObject> feeds = new ArrayList<JSONObject>();
        for (Object row : server.table("feeds")) {
            if (((JSONObject) row).getString("type").equals(type)) {
                feeds.add((JSONObject) row);
            }
        }
        feeds.sort(Comparator.comparing((JSONObject f) -> Long.parseLong(f.getString("create_time"))).reversed());
        List<String> texts = new ArrayList<String>();
        for (JSONObject feed : feeds) {
            texts.add(feed.getString("txt_content"));
        }
        return texts;
    }

    private static List<String> shownFeedTexts(AutoListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            texts.add(((FeedEntity) item(list, i)).getTxt_content());
        }
        return texts;
    }

    /** Scrolls like a user until the list's last row (its footer) shows. */
    static void scrollToEnd(AutoListView list) {
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
    }

    @Test
    public void homeTabShowsTheFeedTheServerComputed() {
        MainActivity main = follow(launch(IntroActivity.class), MainActivity.class);
        AutoListView list = (AutoListView) page(main, 0).findViewById(R.id.shouye_item_listview);
        assertEquals(serverFeedTexts("0").subList(0, 10), shownFeedTexts(list));
    }

    @Test
    public void feedPagesByLoadMoreAndRefreshes() {
        MainActivity main = launch(MainActivity.class);
        AutoListView list = (AutoListView) page(main, 0).findViewById(R.id.shouye_item_listview);
        scrollToEnd(list);
        assertEquals(serverFeedTexts("0"), shownFeedTexts(list));
        scrollToEnd(list);
        assertTrue(texts(list).contains("没有更多了"));

        list.setSelection(0);
        settle();
        drag(list, 10, list.getHeight() - 10);
        assertEquals(serverFeedTexts("0").subList(0, 10), shownFeedTexts(list));
    }
}
