/*
 * Robolectric tests of the course screens against the stub server that AppTestCase starts. Helpers
 * open CourseActivity or OfflineDownload, wait until the list holds three rows, and then tap rows
 * or check icons. Tests check results through the ACache keys the app writes (share_count, c_ids,
 * chap_id_download, OfflineDownload?c_id=...), the files under Finally.FILE_PATH, toasts,
 * notifications and the shadowed VideoView. serverDown stops the stub during a block and restarts
 * it, which exercises the offline fallbacks. The cache and download folder are shared across
 * tests, so tests that depend on keys such as chap_id_download set them first.
 */
package com.syvetix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.syvetix.utils.AdapterForOfflineDownload;
import com.syvetix.utils.Finally;
import com.syvetix.utils.StringUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Chapter share, chapters, offline download, and play. */
public class CourseTest extends AppTestCase {

	/**
	 * Carries the extras CourseActivity reads; other tests reuse the extras by retargeting the
	 * intent with setClass.
	 */
	static Intent course(String c_id, String c_name) {
		return new Intent(app(), CourseActivity.class).putExtra("c_id", c_id).putExtra("c_name", c_name);
	}

	static CourseActivity chapters(String c_id, String c_name) throws Exception {
		CourseActivity course = start(CourseActivity.class, course(c_id, c_name));
		ListView list = (ListView) course.findViewById(R.id.video_list);
		// The chapters load on a worker thread, and each course these tests open is expected to
		// list three chapters; waitFor keeps idling the main looper until the rows arrive.
		waitFor(() -> list.getAdapter().getCount() == 3);
		return course;
	}

	static Intent tapChapter(CourseActivity course, int row) {
		ListView list = (ListView) course.findViewById(R.id.video_list);
		// A null view still reaches the list's item click listener, with the row passed as both
		// position and id.
		list.performItemClick(null, row, row);
		// getNextStartedActivity removes the intent it returns, so each tap sees only its own
		// start; null means the tap started nothing.
		return shadowOf(course).getNextStartedActivity();
	}

	@Test
	public void chaptersListAndPlayOnline() throws Exception {
		CourseActivity course = chapters("101", "高等数学");
		Map<?, ?> row = (Map<?, ?>) ((ListView) course.findViewById(R.id.video_list)).getAdapter().getItem(1);
		// Row 1 is chapter 1002, which no test marks as downloaded, so it gets the online video
		// icon.
		assertEquals("第2章 导数与微分", row.get("chapter"));
		assertEquals(R.drawable.dictionary_video_button, row.get("video_1"));
		Intent play = tapChapter(course, 1);
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the chapter id, not a url; it looks up the nodes itself.
		assertEquals("1002", play.getStringExtra("chap_id"));
		click(course.getWindow().getDecorView(), R.id.chapter_back);
		// The back button finishes the activity.
		assertTrue(course.isFinishing());
	}

	@Test
	public void chapterTapFollowsDownloadsAndNetwork() throws Exception {
		// Marks 1003 as downloaded in the comma-led id list. The toasts below show that wifiState
		// 1 makes online play require Wi-Fi.
		cache().put("chap_id_download", ",1003,11001");
		cache().put("wifiState", "1");
		// Mobile data is off for the first online tap.
		network(ConnectivityManager.TYPE_MOBILE, State.DISCONNECTED);
		CourseActivity course = chapters("101", "高等数学");
		Map<?, ?> row = (Map<?, ?>) ((ListView) course.findViewById(R.id.video_list)).getAdapter().getItem(2);
		assertEquals(R.drawable.dictionary_video_button_offline, row.get("video_1"));
		// A downloaded chapter opens with no network at all.
		assertEquals("1003", tapChapter(course, 2).getStringExtra("chap_id"));

		// An undownloaded chapter with no network starts nothing and only shows a toast.
		assertNull(tapChapter(course, 0));
		assertEquals("请检查您的网络连接", ShadowToast.getTextOfLatestToast());
		network(ConnectivityManager.TYPE_MOBILE, State.CONNECTED);
		// Mobile data alone is refused while wifiState is 1.
		assertNull(tapChapter(course, 0));
		assertEquals("请在wifi状态下观看视频，以节省您的流量", ShadowToast.getTextOfLatestToast());
		network(ConnectivityManager.TYPE_MOBILE, State.DISCONNECTED);
		network(ConnectivityManager.TYPE_WIFI, State.CONNECTED);
		// With Wi-Fi connected, the same chapter opens.
		assertEquals("1001", tapChapter(course, 0).getStringExtra("chap_id"));
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile entry entirely checks that the network check copes with a device
		// that has no mobile interface.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);	// a tablet with Wi-Fi alone
		assertEquals("1002", tapChapter(course, 1).getStringExtra("chap_id"));
	}

	@Test
	public void shareNamesTheCourse() throws Exception {
		CourseActivity course = start(CourseActivity.class, course("103", "线性代数"));
		click(course.getWindow().getDecorView(), R.id.chapter_share);
		// The recorded share request carries the course name in its title.
		assertTrue(WXAPIFactory.lastRequest.message.title.contains("线性代数"));
	}

	@Test
	public void downloadGateWantsAShareOrAnUnlock() throws Exception {
		CourseActivity course = chapters("102", "大学物理");
		// share_count 0 means nothing has been shared yet, so the download button only shows a
		// toast.
		cache().put("share_count", "0");
		assertNull(clickStarts(course, R.id.course_download));
		assertEquals("下载之前，请先点击右上角，帮我们分享一下嘛 O(∩_∩)O", ShadowToast.getTextOfLatestToast());

		cache().put("share_count", "1");
		// Listing course 102 in c_ids lets it through the gate without using up the share, which
		// is why share_count stays 1.
		cache().put("c_ids", ",102");
		assertEquals(OfflineDownload.class.getName(), clickStarts(course, R.id.course_download).getComponent().getClassName());
		assertEquals("1", cache().getAsString("share_count"));
	}

	static OfflineDownload offline(Intent intent) throws Exception {
		OfflineDownload offline = start(OfflineDownload.class, intent);
		ListView list = (ListView) offline.findViewById(R.id.offline_download_list);
		// The adapter is still null while the chapter list loads, so that is checked first.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return offline;
	}

	static View row(OfflineDownload offline, int position) {
		ListView list = (ListView) offline.findViewById(R.id.offline_download_list);
		// Each call builds a fresh row view; clicks on it go to a listener that writes to the
		// adapter's shared checked array.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void offlineDownloadFetchesTheCheckedChapters() throws Exception {
		// Pre-marks the unrelated chapter 11001 so the test can see new ids appended after it.
		cache().put("chap_id_download", ",11001");
		CourseActivity course = chapters("101", "高等数学");
		cache().put("share_count", "1");
		Intent intent = clickStarts(course, R.id.course_download);
		// Course 101 is not in c_ids, so the download spends the share: share_count drops to 0 and
		// 101 is added to c_ids.
		assertEquals("0", cache().getAsString("share_count"));
		assertTrue(cache().getAsString("c_ids").contains("101"));

		OfflineDownload offline = offline(intent);
		// Checks rows 0 and 2, which are chapters 1001 and 1003; row 1 stays unchecked.
		click(row(offline, 0), R.id.offline_download_list_item_check);
		click(row(offline, 2), R.id.offline_download_list_item_check);
		AdapterForOfflineDownload adapter = (AdapterForOfflineDownload) ((ListView) offline.findViewById(R.id.offline_download_list)).getAdapter();
		assertArrayEquals(new String[] { "1", "0", "1" }, adapter.getChecked());
		click(offline.getWindow().getDecorView(), R.id.offline_download_course_download);
		// The progress string holds one value per row, in order: 100 for each finished chapter and
		// 0 for unchecked row 1.
		waitFor(() -> "100,0,100".equals(cache().getAsString("OfflineDownload?c_id=101")));
		// New ids are appended in row order after the existing list.
		assertEquals(",11001,1001,1003", cache().getAsString("chap_id_download"));
		// Non-video nodes are downloaded too: chapter 1003's notes land in FILE_PATH under their
		// own last url segment.
		assertEquals("高等数学 第3章 不定积分 讲义",
				new String(Files.readAllBytes(new File(Finally.FILE_PATH, "ch1003_notes.txt").toPath()), "UTF-8"));
		assertTrue(new File(Finally.FILE_PATH, "ch1001.mp4").exists());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification remains posted after the batch.
		assertEquals(1, shadowOf(nm).size());

		OfflineDownload reopened = offline(intent);
		// Reopening reads the saved progress back into the bars: row 2 shows 100 and row 1 shows
		// 0.
		assertEquals(100, ((ProgressBar) row(reopened, 2).findViewById(R.id.download_progressbar)).getProgress());
		assertEquals(0, ((ProgressBar) row(reopened, 1).findViewById(R.id.download_progressbar)).getProgress());
	}

	@Test
	public void downloadWithNothingChecked() throws Exception {
		cache().put("chap_id_download", "");
		// Opens course 103 straight into OfflineDownload with no row checked.
		OfflineDownload offline = offline(course("103", "线性代数").setClass(app(), OfflineDownload.class));
		click(offline.getWindow().getDecorView(), R.id.offline_download_course_download);
		waitFor(() -> "请先选择章节".equals(ShadowToast.getTextOfLatestToast()));
		// The click only shows a toast, and no chapter file is written.
		assertFalse(new File(Finally.FILE_PATH, "ch1007.mp4").exists());
	}

	@Test
	public void aChapterThatFailsIsNeitherKeptNorMarked() throws Exception {
		cache().put("chap_id_download", "");
		// Answers kept from earlier visits; ch1008's file is already on the card.
		cache().put("ChapterDownload?chap_id=1007", "[{\"node_url\":\"c103/ch1007.mp4\"}]");
		// Both chapters' node lists must come from the cache because the server is down during the
		// click.
		cache().put("ChapterDownload?chap_id=1008", "[{\"node_url\":\"c103/ch1008.mp4\"}]");
		new File(Finally.FILE_PATH).mkdirs();
		// A one-byte file is enough for ch1008 to count as already present.
		Files.write(new File(Finally.FILE_PATH, "ch1008.mp4").toPath(), new byte[] { 1 });
		OfflineDownload offline = offline(course("103", "线性代数").setClass(app(), OfflineDownload.class));
		click(row(offline, 0), R.id.offline_download_list_item_check);
		click(row(offline, 1), R.id.offline_download_list_item_check);
		// With the server stopped, 1007's video can't be fetched, while 1008 needs no fetch.
		serverDown(() -> {
			click(offline.getWindow().getDecorView(), R.id.offline_download_course_download);
			waitFor(() -> cache().getAsString("OfflineDownload?c_id=103") != null);
			return null;
		});
		// 1008 counts as done from the existing file, 1007 stays at 0, and row 2 was never
		// checked.
		assertEquals("0,100,0", cache().getAsString("OfflineDownload?c_id=103"));
		// Only 1008 is added to chap_id_download, and no partial ch1007.mp4 is left behind.
		assertEquals(",1008", cache().getAsString("chap_id_download"));
		assertFalse(new File(Finally.FILE_PATH, "ch1007.mp4").exists());
	}

	@Test
	public void downloadClickLeavesTheServerToAWorker() throws Exception {
		OfflineDownload offline = offline(course("103", "线性代数").setClass(app(), OfflineDownload.class));
		click(row(offline, 2), R.id.offline_download_list_item_check);
		serverDown(() -> {
			// A server that takes two seconds to answer: it lets connections wait, then closes.
			try (ServerSocket slow = new ServerSocket(18765, 50, InetAddress.getLoopbackAddress())) {
				// Closing the socket after two seconds releases any waiting connection, so the
				// worker doesn't hang.
				new Thread(() -> {
					try {
						Thread.sleep(2000);
						slow.close();
					} catch (Exception e) {
					}
				}).start();
				long start = System.nanoTime();
				click(offline.getWindow().getDecorView(), R.id.offline_download_course_download);
				// The click must return within one second while the server stalls for two, which
				// holds only if the server calls run off the main thread.
				assertTrue(System.nanoTime() - start < 1000000000L);
			}
			return null;
		});
	}

	@Test
	public void progressOfNoChapters() {
		// Empty arrays join to an empty string, the progress text for a course with no chapters.
		assertEquals("", StringUtil.intArrayToString(new int[0]));
		assertEquals("", StringUtil.stringArrayToString(new String[0]));
	}

	@Test
	public void playerPlaysTheDownloadedFileOrTheServers() throws Exception {
		// With no local ch1004.mp4, the player streams from a server URI built from the node path.
		VideoView online = (VideoView) start(VideoPlayerActivity.class, course("102", null).putExtra("chap_id", "1004")
				.setClass(app(), VideoPlayerActivity.class)).findViewById(R.id.video_view);
		waitFor(() -> shadowOf(online).getVideoURIString() != null);
		assertEquals("http://www.courseware.example/c102/ch1004.mp4", shadowOf(online).getVideoURIString());
		// START shows that start() was called after the source was set.
		assertEquals(ShadowVideoView.START, shadowOf(online).getCurrentVideoState());

		cache().put("chap_id_download", "");
		OfflineDownload download = offline(course("102", "大学物理").setClass(app(), OfflineDownload.class));
		// Checks only row 1, chapter 1005, so the progress reads 0,100,0.
		click(row(download, 1), R.id.offline_download_list_item_check);
		click(download.getWindow().getDecorView(), R.id.offline_download_course_download);
		waitFor(() -> "0,100,0".equals(cache().getAsString("OfflineDownload?c_id=102")));
		serverDown(() -> {
			// With the server stopped, the player takes 1005's node list from the ACache copy and
			// plays the downloaded file by path.
			VideoView offline = (VideoView) start(VideoPlayerActivity.class, course("102", null).putExtra("chap_id", "1005")
					.setClass(app(), VideoPlayerActivity.class)).findViewById(R.id.video_view);
			waitFor(() -> shadowOf(offline).getVideoPath() != null);
			assertEquals(Finally.FILE_PATH + "ch1005.mp4", shadowOf(offline).getVideoPath());
			return null;
		});
	}
}
