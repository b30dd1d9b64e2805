/*
 * Checks the actions offered on the result page that follows a snap. They are folding sections,
 * comments, mail to a friend, stars, collecting, links, the no-match label and keyword search,
 * retaking via help, the ad notice and the cinema lookup. Each effect is read back from the
 * server's records or from host.browsed.
 */
package com.galrebex.huipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galrebex.AppCase;
import com.galrebex.dialog.CheckBoxDialog;
import com.galrebex.dialog.ConfirmDialog;
import com.galrebex.dialog.MessagesDialog;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;

public class ResultActionsTest extends AppCase {

	/**
	 * Each test passes a picture name with the title its page must show, for example book with
	 * 长河落日, or other with the no-match title 没有找到.
	 */
	void page(String picture, String title) throws Exception {
		signIn("me@example.com");
		snap(picture);
		shows(Result.class);
		showsText(title);
	}

	@Test
	public void aSectionFoldsAndUnfolds() throws Exception {
		page("book", "长河落日");
		// The same header tap hides the section's fields, and a second tap shows them again.
		host.tap("图书信息");
		assertFalse(host.view("author").isShown());
		host.tap("图书信息");
		assertTrue(host.view("author").isShown());
	}

	@Test
	public void aCommentIsCheckedAndSent() throws Exception {
		page("book", "长河落日");
		// An empty comment gives comment_error. Once text is typed, the server records it under
		// pid 1, the book's pid.
		host.click("send_comment");
		expectMessage(R.string.comment_error);
		host.type("comment", "好书");
		host.click("send_comment");
		expectMessage(R.string.comment_success);
		assertEquals(Arrays.asList("好书"), server.comments("1"));
	}

	@Test
	public void thePageGoesToAFriendsEmail() throws Exception {
		page("book", "长河落日");
		// Three checks in order: empty address, malformed address, then a valid one that the
		// server records as pid->address. With the server stopped, the same send gives a
		// MessagesDialog with the network error text.
		host.click("send_friend");
		expectMessage(R.string.email_empty);
		host.type("friend_email", "friend");
		host.click("send_friend");
		expectMessage(R.string.email_error);
		host.type("friend_email", "friend@example.com");
		host.click("send_friend");
		expectMessage(R.string.send_email_success);
		assertEquals(Arrays.asList("1->friend@example.com"), server.mails());
		server.stop();
		host.click("send_friend");
		host.waitFor(MessagesDialog.class);
		assertEquals("网络连接错误", text("dialog_message_conntent"));
	}

	@Test
	public void starsScoreTheItem() throws Exception {
		page("book", "长河落日");
		// Four stars must both show 4分 and reach the server as a single score of 4.
		host.rate("item_template_6__star", 4);
		showsText("4分");
		assertEquals(Arrays.asList(4), server.scores("1"));
	}

	@Test
	public void collectAddsTheItemToTheFocusList() throws Exception {
		page("book", "长河落日");
		// Collecting asks for confirmation first; only after OK does the item appear in the user's
		// focus list.
		host.tap("收藏");
		shows(ConfirmDialog.class);
		host.click("dialog_message_ok");
		expectMessage(R.string.collect_success);
		assertEquals("1", server.focus("me@example.com").get(0).get("pid"));
	}

	@Test
	public void theWebSectionOpensItsLink() throws Exception {
		page("book", "长河落日");
		// This section's address is outside the app, so the stub host keeps it in browsed.
		host.tap("优惠信息");
		assertEquals(Arrays.asList(server.base() + "info/1"), host.browsed);
	}

	@Test
	public void anUnmatchedPhotoTakesALabelOfOneToTenCharacters() throws Exception {
		// Both an empty label and an 11-character one give no_match_label_too_long. The
		// 2-character 台灯 is accepted and hides the label area. The server stores it behind a
		// prefix ending in a colon.
		page("other", "没有找到");
		host.click("no_match_label");
		expectMessage(R.string.no_match_label_too_long);
		host.type("label_text", "12345678901");
		host.click("no_match_label");
		expectMessage(R.string.no_match_label_too_long);
		host.type("label_text", "台灯");
		host.click("no_match_label");
		expectMessage(R.string.no_match_thanks);
		assertEquals(View.GONE, host.view("label_content").getVisibility());
		assertTrue(server.labels().get(0).endsWith(":台灯"));
	}

	@Test
	public void keywordSearchOpensTheSearchAddress() throws Exception {
		page("other", "没有找到");
		// The typed keyword must reach the address URL-encoded as UTF-8.
		host.type("search_text", "长河");
		host.click("search");
		assertEquals(Arrays.asList(server.base() + "keyword/?q=" + URLEncoder.encode("长河", "UTF-8")), host.browsed);
	}

	@Test
	public void helpRetakesStraightIntoResult() throws Exception {
		// picture("cd") is set before the shutter, so the retake from Help goes straight to Result
		// with the cd item's title.
		page("other", "没有找到");
		host.click("get_help");
		shows(Help.class);
		picture("cd");
		host.click("retake");
		shows(GalrebexCamera.class);
		host.click("shutter_button");
		shows(Result.class);
		showsText("海风与灯塔");
	}

	@Test
	public void theAdNoticeCanBeTurnedOff() throws Exception {
		// The first ad snap shows a CheckBoxDialog. Ticking tips and pressing OK returns to
		// History and opens info/4. The second ad snap opens the link again without that dialog,
		// so browsed grows to 2 while History stays.
		signIn("me@example.com");
		snap("ad");
		shows(CheckBoxDialog.class);
		host.check("tips", true);
		host.click("dialog_message_ok");
		shows(History.class);
		assertEquals(Arrays.asList(server.base() + "info/4"), host.browsed);
		snap("ad");
		host.waitUntil(() -> host.browsed.size() == 2, 10000);
		shows(History.class);
	}

	@Test
	public void aCityListsTheCinemasShowingTheFilm() throws Exception {
		// Input naming three cities gives city_error, while 北京 lists its cinemas under two day
		// groups. Tapping 明天 hides group 0 and shows group 1, and 今天 switches back before the
		// cinema link is opened. With the server stopped, the link gives net_error yet CinemaInfo
		// still opens.
		page("film", "雾城追光");
		host.type("local", "北京上海广州");
		host.click("btn_search");
		expectMessage(R.string.city_error);
		host.type("local", "北京");
		host.click("btn_search");
		showsText("光华影城");
		ViewGroup days = (ViewGroup) host.view("result_element");
		assertEquals(2, days.getChildCount());
		host.tap("明天");
		assertEquals(View.GONE, days.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, days.getChildAt(1).getVisibility());
		host.tap("今天");
		host.click("url");
		shows(CinemaInfo.class);
		showsText("光华影城");
		assertEquals("雾城追光", text("movie_name"));
		assertTrue(text("showing").contains("10:30"));
		host.back();
		shows(Result.class);
		server.stop();
		host.click("url");
		expectMessage(R.string.net_error);
		shows(CinemaInfo.class);
	}
}
