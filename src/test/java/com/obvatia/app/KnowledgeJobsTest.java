/*
 * Robolectric tests of the knowledge base. They cover the list on the knowledge tab of
 * ContentActivity, the article screen KbDetailActivity, the search screen KbTypeActivity, and its
 * results KbTypeMainActivity, which has one pager column per Lanmu. kbTab logs a new user in, taps
 * the tab and waits for the first page. Each test then compares titles drawn by the adapters with
 * the same lists fetched again through app().listKnowledge. The expected numbers rest on the
 * server's data: 22 articles in all, 20 to a page, and exactly one column with nothing for the hot
 * keyword used.
 */
package com.obvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.KbDetailActivity;
import com.obvatia.app.activity.KbTypeActivity;
import com.obvatia.app.activity.KbTypeMainActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.Knowledge;
import com.obvatia.app.data.Lanmu;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The knowledge base: browse and read, search. */
public class KnowledgeJobsTest extends AppTest {

	/** The main screen, logged in, on the knowledge tab with its first page shown. */
	private static ContentActivity kbTab() throws Exception {
		loginNewUser();
		app().isFristRun(); // not the first run: no guide
		ContentActivity content = start(ContentActivity.class);
		// Child 0 of the indicator's first child is the knowledge tab.
		click(((ViewGroup) ((ViewGroup) content.findViewById(R.id.main_tab_indicator)).getChildAt(0)).getChildAt(0));
		ListView list = ((PullToRefreshListView) content.findViewById(R.id.kb_listview)).getRefreshableView();
		// More than 2 entries means at least one article beyond the list's header and footer.
		waitUntil(() -> list.getAdapter().getCount() > 2);
		return content;
	}

	/** The texts of view textId in each data row of a PullToRefresh list, as its adapter draws them. */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Positions 0 and count - 1 are the header and footer of the PullToRefresh list and are
		// skipped, so 22 entries give positions 1 to 20, which is 20 texts. getView with a null
		// convertView builds each row anew, so off-screen rows are read too.
		for (int p = 1; p < list.getAdapter().getCount() - 1; p++) {
			texts.add(((TextView) list.getAdapter().getView(p, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private static List<String> titles(List<Knowledge> page) {
		List<String> texts = new ArrayList<String>();
		for (Knowledge k : page) {
			texts.add(k.getBiaoti());
		}
		return texts;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void browseReadAndShare() throws Exception {
		ContentActivity content = kbTab();
		ListView list = ((PullToRefreshListView) content.findViewById(R.id.kb_listview)).getRefreshableView();
		// Page 1 with -1 and no keyword, fetched again; its titles must match the rows one for
		// one, in order.
		List<Knowledge> page1 = app().listKnowledge(1, -1, null).getData();
		assertEquals(20, page1.size());
		assertEquals(titles(page1), rows(list, R.id.kb_item_txt));
		assertEquals(View.GONE, content.findViewById(R.id.no_data_tip).getVisibility());

		Knowledge second = page1.get(1);
		// Position 2 is the second article, page1.get(1), since position 0 is the header.
		clickRow(list, 2);
		KbDetailActivity detail = (KbDetailActivity) next(content);
		waitUntil(() -> text(detail, R.id.kb_detail_title).length() > 0);
		assertEquals(second.getBiaoti(), text(detail, R.id.kb_detail_title));
		assertEquals(second.getZuozhe(), text(detail, R.id.kb_detail_source));
		String date = second.getShangchuansj();
		// getShangchuansj holds the date as plain digits. The screen shows the first four, the
		// next two and the rest, joined by hyphens.
		assertEquals(date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6), text(detail, R.id.kb_detail_time));
		// The body is loaded into the WebView from getKnowledgeUrl, and the content call for the
		// same id holds the title.
		String url = shadowOf((WebView) detail.findViewById(R.id.kb_detail_webview)).getLastLoadedUrl();
		assertEquals(app().getKnowledgeUrl(second.getWenzhangid()), url);
		assertTrue(app().getKnowledgeContext(second.getWenzhangid()).getData().contains(second.getBiaoti()));

		// Sharing wraps an ACTION_SEND in a chooser. The subject is the title, and the text is the
		// title, a newline, then the article URL.
		click(detail, R.id.rightImageView);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(second.getBiaoti(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(second.getBiaoti() + "\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pagingKeepsAndReplacesTheList() throws Exception {
		ContentActivity content = kbTab();
		PullToRefreshListView widget = (PullToRefreshListView) content.findViewById(R.id.kb_listview);
		ListView list = widget.getRefreshableView();
		// Pages 1 and 2 together come to 20 plus 2 titles.
		List<String> all = titles(app().listKnowledge(1, -1, null).getData());
		all.addAll(titles(app().listKnowledge(2, -1, null).getData()));
		assertEquals(22, all.size());

		pull(widget, false); // the next page is added
		// 24 entries are the 22 rows plus header and footer.
		waitUntil(() -> list.getAdapter().getCount() == 24);
		assertEquals(all, rows(list, R.id.kb_item_txt));
		pull(widget, false); // past the end: the list stays
		// The count does not change past the end, so the wait is on the refresh ending instead.
		waitUntil(() -> !widget.isRefreshing());
		assertEquals(all, rows(list, R.id.kb_item_txt));
		pull(widget, true); // back to page 1
		// 22 entries means only page 1's 20 rows remain.
		waitUntil(() -> list.getAdapter().getCount() == 22);
		assertEquals(all.subList(0, 20), rows(list, R.id.kb_item_txt));
		refusedPullUpThenNext(widget, () -> pull(widget, false), () -> list.getAdapter().getCount()); // page 2 again, not page 3 or 4
		assertEquals(24, list.getAdapter().getCount());
		assertEquals(all, rows(list, R.id.kb_item_txt));
	}

	@Test
	public void searchByHotKeyword() throws Exception {
		ContentActivity content = kbTab();
		// The right image button opens the search screen.
		click(content, R.id.rightImageView);
		KbTypeActivity search = (KbTypeActivity) next(content);
		assertTrue(search.findViewById(R.id.kb_type_content).getBackground() instanceof BitmapDrawable);
		ViewGroup keywords = (ViewGroup) search.findViewById(R.id.keywords);
		String[] hot = app().getKBGuanjianzlb().getData();
		// There is one TextView per hot keyword, in the order the server gives them.
		waitUntil(() -> keywords.getChildCount() == hot.length);
		TextView keyword = null;
		for (int i = 0; i < hot.length; i++) {
			assertEquals(hot[i], ((TextView) keywords.getChildAt(i)).getText().toString());
			// Keeps the view for "乙肝"; the click below fails if the server does not list that
			// keyword.
			keyword = hot[i].equals("乙肝") ? (TextView) keywords.getChildAt(i) : keyword;
		}

		click(keyword);
		// The result screen is started only after the keyword's work ends, so the test waits for
		// it before calling next.
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		KbTypeMainActivity result = (KbTypeMainActivity) next(search);
		assertEquals("乙肝", text(result, R.id.title));
		ViewGroup tabs = (ViewGroup) ((ViewGroup) result.findViewById(R.id.kb_type_main_indicator)).getChildAt(0);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) result.findViewById(R.id.kb_type_main_pager)).getAdapter();
		Lanmu[] columns = app().getKBLanmulb().getData();
		// There is one tab per Lanmu, each labelled with its getLanmums. Pager page i searches
		// column i with the keyword.
		assertEquals(columns.length, tabs.getChildCount());
		int empty = 0;
		for (int i = 0; i < columns.length; i++) {
			assertEquals(columns[i].getLanmums(), ((TextView) tabs.getChildAt(i)).getText().toString());
			View page = pages.getItem(i).getView();
			ListView list = ((PullToRefreshListView) page.findViewById(R.id.kb_type_listview)).getRefreshableView();
			List<Knowledge> found = app().listKnowledge(1, columns[i].getLanmubh(), "乙肝").getData();
			View tip = page.findViewById(R.id.no_data_tip);
			// A column without results shows its no_data_tip; one with results fills its list
			// beyond header and footer. In both cases the titles must then match.
			waitUntil(() -> found.isEmpty() ? tip.getVisibility() == View.VISIBLE : list.getAdapter().getCount() > 2);
			assertEquals(titles(found), rows(list, R.id.kb_type_listview_item_title));
			empty += found.isEmpty() ? 1 : 0;
		}
		assertEquals(1, empty); // one column has nothing on it: its tip shows

		View first = pages.getItem(0).getView();
		ListView list = ((PullToRefreshListView) first.findViewById(R.id.kb_type_listview)).getRefreshableView();
		Knowledge article = app().listKnowledge(1, columns[0].getLanmubh(), "乙肝").getData().get(0);
		// Position 1 is the first article, and the started intent carries its getWenzhangid as
		// "wenzhangid".
		clickRow(list, 1);
		Intent read = shadowOf(result).getNextStartedActivity();
		assertEquals(KbDetailActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(article.getWenzhangid(), read.getStringExtra("wenzhangid"));

		// turned sideways, the screen is built again: each column keeps its column and keyword
		ActivityController<KbTypeMainActivity> turned = Robolectric.buildActivity(KbTypeMainActivity.class, result.getIntent()).setup().recreate();
		// findViewById returns the first kb_type_listview in the tree, the list of column 0, so
		// its titles are compared with column 0's results.
		PullToRefreshListView widget = (PullToRefreshListView) turned.get().findViewById(R.id.kb_type_listview);
		waitUntil(() -> widget.getRefreshableView().getAdapter().getCount() > 2);
		assertEquals(titles(app().listKnowledge(1, columns[0].getLanmubh(), "乙肝").getData()), rows(widget.getRefreshableView(), R.id.kb_type_listview_item_title));
		// With a j_token the server refuses, the pull-down must still end its refreshing.
		app().setStringPreference("j_token", "expired-token");
		pull(widget, true); // refused: the pull still ends
		waitUntil(() -> !widget.isRefreshing());
		// Closes the logout dialog so no dialog stays open into later tests. The rebuilt screen's
		// controller is then taken through to destroy.
		UIUtil.dismissLogoutDialog();
		turned.pause().stop().destroy();
	}

	@Test
	public void typedKeywords() throws Exception {
		// Started directly, without the main screen or a login.
		KbTypeActivity search = start(KbTypeActivity.class);
		TextView box = (TextView) search.findViewById(R.id.kb_type_search_content);
		click(search, R.id.kb_type_search_btn); // nothing typed
		assertEquals("请输入关键字", toast());
		// peekNextStartedActivity leaves the queue untouched, and null means nothing was started.
		assertNull(shadowOf(search).peekNextStartedActivity());

		box.setText("没有这个词");
		click(search, R.id.kb_type_search_btn);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		KbTypeMainActivity result = (KbTypeMainActivity) next(search);
		assertEquals("没有这个词", text(result, R.id.title));
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) result.findViewById(R.id.kb_type_main_pager)).getAdapter();
		// A word with no matches leaves every column showing its no_data_tip.
		for (int i = 0; i < pages.getCount(); i++) {
			View tip = pages.getItem(i).getView().findViewById(R.id.no_data_tip);
			waitUntil(() -> tip.getVisibility() == View.VISIBLE);
		}
		// Hands the search screen a cancelled result, as when the user comes back from the
		// results.
		shadowOf(search).receiveResult(result.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("", box.getText().toString()); // back from the results the box is cleared
	}
}
