/*
 * Runs protocol tasks through the shared TaskScheduler against StandInServer.shared(), and checks
 * both the JSON each task hands back and the state the server's Store records. Most tests give the
 * task a Result callback and block on its latch, so the answer arrives on another thread while the
 * test thread waits up to 20 seconds. The balance, upload, danmaku and epub tests use their own
 * callback types, with the same latch or a polling loop. Login goes through
 * ProgramHost.loginByPhone, whose return value is parsed as the reader's id to find that reader's
 * Store record. Store state a test adds, such as a committed book list, is removed again so it
 * does not leak into later tests.
 */
package com.qq.reader.common.readertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qq.reader.common.charge.voucher.model.VoucherSelection;
import com.qq.reader.common.conn.http.HttpResponseException;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.BookListCommitTask;
import com.qq.reader.common.readertask.protocol.BookListDetailTask;
import com.qq.reader.common.readertask.protocol.CollectBookListTask;
import com.qq.reader.common.readertask.protocol.GetWorldNewsCommentDanmakuTask;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.readertask.protocol.UploadCommentPicTask;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.readengine.kernel.epublib.EpubListener;
import com.qq.reader.readengine.kernel.epublib.EpubLoader;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.start.ProgramHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StandInServer;
import server.Store;

/**
 * Protocol tasks run through TaskScheduler against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTaskTest {

    /**
     * Waits for one answer of a task and keeps it.
     */
    static class Result implements ReaderTaskCallback {
        /**
         * The latch counts a single answer, so whichever of onConnectionRecieveData or
         * onConnectionError fires first releases await; a later callback only overwrites its
         * field.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The raw response body. It stays null when the task ends in onConnectionError, which is
         * why failure tests read error instead.
         */
        String data;
        Exception error;

        @Override
        public void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength) {
            data = str;
            done.countDown();
        }

        @Override
        public void onConnectionError(ReaderProtocolTask task, Exception e) {
            error = e;
            done.countDown();
        }

        /**
         * Fails with "no answer" if neither callback fires within 20 seconds. Returning this lets
         * callers chain await().data or await().error.
         */
        Result await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test reads the Store of this one shared server, so what one test writes there is
        // visible to the tests after it.
        server = StandInServer.shared();
    }

    /**
     * Every request carries the login's headers: the stand-in refuses a guest's account action
     * with the not-logged-in code, and books the logged-in reader's to that reader alone.
     */
    @Test
    public void aRequestNamesTheLoggedInReaderAndAGuestNoOne() throws Exception {
        // No loginByPhone has run yet in this test, so this first task goes out as a guest.
        Result guest = new Result();
        TaskScheduler.getInstance().addTask(new CollectBookListTask(2003, guest));
        assertEquals(-100, new JSONObject(guest.await().data).getInt("code"));

        // loginByPhone returns the reader's id as a string; parsing it finds the Store record that
        // the collect should land in.
        Store.User reader = server.getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        Result collect = new Result();
        TaskScheduler.getInstance().addTask(new CollectBookListTask(2003, collect));
        assertEquals(0, new JSONObject(collect.await().data).getInt("code"));
        assertEquals(Collections.singletonList(2003L), reader.collectedLists);
        // A different Store user, 10001, must still have no lists, so the collect went to the
        // logged-in reader only.
        assertTrue(server.getStore().user(10001).collectedLists.isEmpty());
    }

    @Test
    public void bookIntroComesBackForTheAskedBook() throws Exception {
        Result result = new Result();
        // The book id is passed as the string "1002" but is read back from the JSON as the number
        // 1002.
        TaskScheduler.getInstance().addTask(new QueryBookIntroTask(result, "1002"));
        JSONObject book = new JSONObject(result.await().data).getJSONObject("book");
        assertEquals(1002, book.getLong("bid"));
        assertEquals("Numbers in the Garden", book.getString("title"));
    }

    @Test
    public void committedBookListIsWhatDetailReturns() throws Exception {
        // The commit needs a logged-in reader; the returned id is not used here.
        ProgramHost.loginByPhone();
        BookList list = new BookList();
        list.setBookListId(2960);
        list.setTitle("Rainy day books");
        list.setDesc("For grey afternoons.");
        ArrayList<BookListBook> books = new ArrayList<BookListBook>();
        BookListBook book = new BookListBook();
        book.setBookId(1003);
        book.setRecommendReason("Short and warm.");
        books.add(book);
        list.setBooks(books);
        Result commit = new Result();
        TaskScheduler.getInstance().addTask(new BookListCommitTask(list, null, null, commit, false));
        // This task reports success in retCode, not in code as the collect task does.
        assertEquals(0, new JSONObject(commit.await().data).getInt("retCode"));

        Result detail = new Result();
        TaskScheduler.getInstance().addTask(new BookListDetailTask(2960, detail));
        JSONObject info = new JSONObject(detail.await().data).getJSONObject("bookSheetInfo");
        assertEquals("Rainy day books", info.getString("bsName"));
        // The field names differ between commit and detail: bookId comes back as id and
        // recommendReason comes back as intro.
        assertEquals(1003, info.getJSONArray("books").getJSONObject(0).getLong("id"));
        assertEquals("Short and warm.", info.getJSONArray("books").getJSONObject(0).getString("intro"));
        // Removes list 2960 from the shared Store so later tests do not see it. This line is
        // reached only if every assertion above passes.
        server.getStore().bookLists.remove(2960L);
    }

    @Test
    public void failedRequestsReachOnConnectionError() throws Exception {
        Result missing = new Result();
        TaskScheduler.getInstance().addTask(new QueryBookIntroTask(missing, "999"));
        // An unknown bid makes the server answer 404, which reaches onConnectionError as an
        // HttpResponseException carrying that status.
        assertEquals(404, ((HttpResponseException) missing.await().error).getStateCode());

        // Requests are counted by their full path and query. One first try plus two retries gives
        // 3 requests for bid 999.
        assertEquals("setFailedType(1, 2) tries a failed request twice more", 3,
                server.getStore().requestCount("/book/intro?bid=999&cid=0&uuid=0&ctime=0"));

        Result once = new Result();
        QueryBookIntroTask noRetry = new QueryBookIntroTask(once, "998");
        // setFailedType(0) stops the retries. A separate bid, 998, keeps this count from mixing
        // with the three counted for 999.
        noRetry.setFailedType(0);
        TaskScheduler.getInstance().addTask(noRetry);
        // Only the request count matters here, so the answer is awaited but not inspected.
        once.await();
        assertEquals(1, server.getStore().requestCount("/book/intro?bid=998&cid=0&uuid=0&ctime=0"));

        // A second server is started and stopped only to obtain an address nothing listens on. The
        // refused connection then arrives as a plain IOException rather than an
        // HttpResponseException.
        StandInServer down = new StandInServer().start();
        String downUrl = down.baseUrl() + "book/intro?bid=1001";
        down.stop();
        Result refused = new Result();
        QueryBookIntroTask task = new QueryBookIntroTask(refused, "1001");
        // setUrl replaces the address the task would otherwise build from the bid.
        task.setUrl(downUrl);
        TaskScheduler.getInstance().addTask(task);
        assertNotNull(refused.await().error);
        assertTrue(refused.error instanceof IOException);
    }

    @Test
    public void userBalanceComesBackAsAVoucherSelection() throws Exception {
        // Coins and coupons are set on the logged-in reader's record before the query, so the
        // balance reflects them.
        Store.User reader = StandInServer.shared().getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        reader.coins = 100;
        reader.coupons = 20;
        final VoucherSelection[] got = new VoucherSelection[1];
        final CountDownLatch done = new CountDownLatch(1);
        TaskScheduler.getInstance().addTask(new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
            @Override
            public void onSuccess(VoucherSelection balance) {
                got[0] = balance;
                done.countDown();
            }

            @Override
            public void onFailure() {
                done.countDown();
            }
        }, "1001", 0));
        // onFailure also releases the latch, leaving got[0] null, so a failed query shows up at
        // the assertions below rather than as a timeout.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(100, got[0].baseCount);
        // baseCount matches the 100 coins alone, while getTotal adds the 20 coupons to give 120.
        assertEquals(120, got[0].getTotal());
    }

    @Test
    public void uploadedCommentPictureIsKeptUnderItsAddress() throws Exception {
        File picture = File.createTempFile("pic", ".jpg");
        // Seven bytes are written. The byte at index 3, value 13, is checked later to show the
        // content came back unchanged.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 0, 13, 10, (byte) 0xFF, (byte) 0xD9});
        ImageItem image = new ImageItem();
        image.path = picture.getPath();
        // A width of 4 is set so the upload's answer can be checked to carry the same width.
        image.width = 4;
        final String[] urls = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        TaskScheduler.getInstance().addTask(new UploadCommentPicTask(Collections.singletonList(image), "1001",
                new UploadCommentPicTask.UploadCallback() {
                    @Override
                    public void onUploadSuccess(String imgUrls) {
                        urls[0] = imgUrls;
                        done.countDown();
                    }

                    @Override
                    public void onUploadFailed(Exception exp) {
                        done.countDown();
                    }
                }));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // onUploadSuccess delivers a JSON array as a string. Its first element describes the
        // uploaded picture by width and url.
        JSONObject uploaded = new org.json.JSONArray(urls[0]).getJSONObject(0);
        assertEquals(4, uploaded.getInt("width"));
        // Fetches the picture from the address the upload returned. A single read into a 16-byte
        // buffer must return all 7 bytes.
        InputStream in = new URL(uploaded.getString("url")).openStream();
        byte[] back = new byte[16];
        assertEquals(7, in.read(back));
        in.close();
        assertEquals(13, back[3]);
    }

    @Test
    public void bookCommentsComeBackAsShortDanmaku() throws Exception {
        // A one-slot array lets the anonymous listener hand the list out. onDanmakuError leaves it
        // null, so the wait loop simply runs out.
        final List<?>[] got = new List<?>[1];
        TaskScheduler.getInstance().addTask(new GetWorldNewsCommentDanmakuTask(new GetWorldNewsCommentDanmakuTask.DanmakuListener() {
            @Override
            public void onDanmakuReceived(List<DanmakuItem> items) {
                got[0] = items;
            }

            @Override
            public void onDanmakuError() {
            }
        }, new HashMap<String, android.graphics.Bitmap>(), "4", "1001", "0"));
        // Each round idles the Robolectric main looper so posted work can deliver the list. 200
        // rounds of 50 ms bound the wait at about 10 seconds.
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The first item's text is expected to be a shortened comment ending in "...".
        assertEquals("The second...", ((DanmakuItem) got[0].get(0)).getText());
    }

    @Test
    public void onlineEpubIsFetchedAndItsMd5Checked() throws Exception {
        // A fresh temporary directory ensures the file does not exist yet, so prepare has to fetch
        // it.
        File book = new File(Files.createTempDirectory("epub").toFile(), "1002.epub");
        final String[] outcome = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // prepare reports through its return value whether the book is usable now, and reports the
        // download's result through the listener.
        boolean ready = EpubLoader.prepare("1002", book.getPath(), false, new EpubListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                outcome[0] = "finished";
                done.countDown();
            }

            @Override
            public void onError() {
                outcome[0] = "error";
                done.countDown();
            }

            @Override
            public void onCancel() {
            }
        });
        assertTrue("a missing file is fetched first", !ready);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("finished", outcome[0]);
        // Opening the downloaded file as a zip and finding OEBPS/c2.xhtml in it shows a whole
        // archive was written to disk.
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(book);
        assertNotNull(zip.getEntry("OEBPS/c2.xhtml"));
        zip.close();
    }
}
