package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server, which can't be had. A small HTTP server on 127.0.0.1 (a free port
 * unless one is given) that answers the app's requests from a store of its own (Store: books with
 * chapters and plain-text content, users, comments, book lists) and keeps what the app posts. The
 * app reaches it through AppConfig3.SERVER_ROOT, which the start command and the tests set, through
 * the system property "reader.server", to baseUrl(). Only tests and the start command start it.
 *
 * Each path family has one handler (a Family subclass), registered in start(); a part that needs
 * more requests adds an action to a family or registers a new one with register().
 */
public class StandInServer {

    private final Store store;
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer() {
        this(new Store());
    }

    public StandInServer(Store store) {
        this.store = store;
    }

    public Store getStore() {
        return store;
    }

    public StandInServer start() throws IOException {
        return start(0);
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        register("/book/", new BookFamily(store));
        register("/audio/", new BookFamily(store));
        register("/cover/", new BookFamily(store));
        register("/booklist/", new BookListFamily(store));
        register("/nativepage/booklist/", new BookListPageFamily(store));
        KapaiFamily kapai = new KapaiFamily(store);
        register("/kapai/", kapai);
        register("/nativepage/kapai/", kapai);
        register("/comment/", new CommentFamily(store));
        register("/user/", new UserFamily(store));
        register("/user/deco/", new DecoFamily(store));
        register("/nativepage/", new NativePageFamily(store));
        BookStoreFamily bookStore = new BookStoreFamily(store);
        register("/nativepage/bookstore/", bookStore);
        register("/h5/coupon/", bookStore);
        register("/medal/", bookStore);
        LoginFamily login = new LoginFamily(store);
        register("/ywlogin/", login);
        register("/qidian/", login);
        register("/awardlog", new RewardLogFamily(store, false));
        register("/extractlog", new RewardLogFamily(store, true));
        register("/pay/", new PayFamily(store));
        register("/vip/", new PayFamily(store));
        register("/h5/vip/pay", new PayFamily(store));
        register("/search/", new SearchFamily(store));
        register("/pk/", new PkFamily(store));
        register("/common/", new CommonFamily(store));
        register("/comic/", new ComicFamily(store));
        register("/h5/comic/", new ComicFamily(store));
        register("/h5/vip/", new UserFamily(store));
        register("/redpacket/", new RedPacketFamily(store));
        register("/adv/", new AdvFamily(store));
        register("/ads/", new AdsFamily(store));
        register("/cloud/", new CloudFamily(store));
        register("/readover", new EndPageFamily(store));
        ParaCommentFamily paraComment = new ParaCommentFamily(store);
        register("/paracomment/", paraComment);
        register("/nativepage/paracomment/", paraComment);
        FeedFamily feed = new FeedFamily(store);
        register("/feed/", feed);
        register("/select/", feed);
        register("/rookie/", feed);
        social = new SocialFamily(store);
        SecondPageFamily secondPage = new SecondPageFamily(store, social);
        register("/select/second/", secondPage);
        register("/queryWeekFaverInfo", secondPage.at("queryWeekFaverInfo"));
        register("/addBookFaver", secondPage.at("addBookFaver"));
        register("/book/appointment", secondPage.at("appointment"));
        register("/shelf/recbooks", secondPage.at("recbooks"));
        register("/nativepage/column/topic", secondPage.at("topic"));
        register("/nativepage/usercenter", new UserCenterFamily(store));
        register("/thanksCard", new ThanksCardFamily(store));
        BenefitFamily benefit = new BenefitFamily(store, false);
        register("/nativepage/benefit", benefit);
        register("/benefit/", benefit);
        register("/plugin/", benefit);
        register("/stat/", benefit);
        register("/pay/exchange", new BenefitFamily(store, true));
        FollowFamily follow = new FollowFamily(store);
        register("/social/", follow);
        register("/nativepage/user/", follow);
        register("/push/", new PushFamily(store));
        register("/nativepage/findpage", new FindPageFamily(store));
        worldNews = new WorldNewsFamily(store);
        register("/worldnews/", worldNews);
        VoteFamily vote = new VoteFamily(store);
        register("/vote/", vote);
        register("/nativepage/popinfo/", vote);
        register("/api/", vote);
        register("/h5/", vote);
        for (String prefix : social.prefixes()) {
            register(prefix, social);
        }
        server.start();
        return this;
    }

    /** the world news: the rewards readers gave books */
    public WorldNewsFamily worldNews;

    /** the community's family: questions, sign-ins and posts of the comment box */
    public SocialFamily social;

    public void register(String path, Family family) {
        server.createContext(path, family);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The root the app's server setting is pointed at, e.g. "http://127.0.0.1:40123/".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Points the app's one server setting at this server. Call before the app's URL classes load.
     */
    public StandInServer pointAppHere() {
        System.setProperty("reader.server", baseUrl());
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static StandInServer sShared;

    /**
     * The one stand-in of this process, started on first use, with the app's server setting
     * pointed at it. If the app's URL classes were already set up for another address on
     * 127.0.0.1, the stand-in takes that address's port instead.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (sShared == null) {
            String root = System.getProperty("reader.server");
            sShared = new StandInServer().start(root != null ? java.net.URI.create(root).getPort() : 0);
            if (root == null) {
                sShared.pointAppHere();
            }
            int appPort = java.net.URI.create(com.qq.reader.appconfig.AppConfig3.SERVER_ROOT).getPort();
            if (appPort != sShared.getPort()) {
                sShared.stop();
                sShared = new StandInServer().start(appPort);
                sShared.pointAppHere();
            }
        }
        return sShared;
    }

    /**
     * Runs the server alone: java server.StandInServer [port], on the build's class path (README)
     */
    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + s.baseUrl());
    }
}
