/*
 * Shows a text-to-speech playback panel with a header, the book's cover, name and price, a chapter
 * list, and controls for play/pause, previous, next, a sleep timer and settings. The chapter list
 * is filled in one of three ways, chosen by the book info's read type and the tag's book type:
 * local marks for read type 0, a ChapterSyncHost that reports back through this view's handler for
 * the other read types, and an EPUB loaded on a background task when the book type is 4.
 * Background tasks and controllers post Message codes, and handleMessage2 applies them to the
 * views on the handler's thread. Playback is not run here: user actions become action strings
 * passed to the PlaybackActionListener. The shared onlineTag holds the current position, with
 * 1-based chapter ids, while list positions are 0-based, so most code converts with +1 or -1.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.AudioBookDownloadActivity;
import com.qq.reader.activity.NewChapterViewActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.buy.BuyDialogHelper;
import com.qq.reader.common.charge.voucher.model.VoucherSelection;
import com.qq.reader.common.db.handle.ChapterIdDbHandler;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.QueryChapterBuyInfoTask;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.CountdownManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.TickTimer;
import com.qq.reader.cservice.buy.task.BuyCallback;
import com.qq.reader.cservice.buy.task.BuyResult;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;
import com.qq.reader.cservice.download.audio.AuthCheckTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.ChapterAdapterItem;
import com.qq.reader.module.bookchapter.ChapterBaseAdapter;
import com.qq.reader.module.bookchapter.LocalMarkManager;
import com.qq.reader.module.bookchapter.chaptermark.BookIntroLoader;
import com.qq.reader.module.bookchapter.chaptermark.ChapterMarkAdapter;
import com.qq.reader.module.bookchapter.online.BookChapterInfo;
import com.qq.reader.module.bookchapter.online.ChapterListAdapter;
import com.qq.reader.module.bookchapter.online.ChapterSyncHost;
import com.qq.reader.module.bookchapter.online.OnlineBookInfo;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterAdapter;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.plugin.tts.TtsController;
import com.qq.reader.readengine.kernel.epublib.EpubListener;
import com.qq.reader.readengine.kernel.epublib.EpubLoader;
import com.qq.reader.readengine.kernel.epublib.OnlineEpubInput;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.TimerDialog;
import com.tencent.util.WeakReferenceHandler;

import format.epub.common.book.BookApi;
import format.epub.common.book.EPubBook;
import format.epub.common.chapter.ChapterListener;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.utils.EpubUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing BuyCallback lets purchase outcomes reach this panel; onBuySuccess and onBuyFailed
 * only repost them to the handler as codes 1218 and 1219.
 */
public class TTSPlayerView extends HookLinearLayout implements BuyCallback
{
	private TextView addBookshellButton;
	/**
	 * Set when MSG_CHAPTER_INFO_RECEIVED arrives. setFreeFlag and case 1238 read it, so they need
	 * that message to have been handled first.
	 */
	private OnlineBookInfo onlineChapterData;
	TextView authorInfo;
	private TextView bookNameText;
	private ProgressDialog progressDialog;
	ImageView coverImage;
	/**
	 * Current playback position shared by every handler case and click listener. It is sent whole
	 * in switch-chapter actions. Its current chapter id is 1-based, so list row n matches chapter
	 * id n + 1.
	 */
	private OnlineTag onlineTag;
	/**
	 * Kept by startPurchase so that notifyBalanceChanged can push a refreshed balance into the
	 * open buy dialog.
	 */
	private BuyDialogHelper payCallback;
	/**
	 * Read from the bundle key "resultMarkP", with -1 when absent. markIndex is derived from it
	 * through EpubUtils.getFileIndex, and the pair is used to find the EPUB chapter row in case
	 * 304 and updatePlayButtons.
	 */
	private long markPoint;
	private int markIndex;
	/**
	 * The mark chosen in MSG_FROMAT_LOAD_OVER. It becomes the payload of the CHAPTER_CHANGE
	 * message and the source of the header text for local books.
	 */
	private Mark currentMark;
	ImageButton rightImageButton;
	private ListView chapterListView;
	private ImageView timerButton;
	private TextView timerText;
	private TimerDialog timerDialog;
	private NewChapterViewActivity.TabViewBookInfo bookInfo;
	private View chapterListContainer;
	private View loadingView;
	private EmptyView emptyView;
	/**
	 * Created by startOnlineController. Its status and pay info drive checkChapterAccess and the
	 * price fields for pay type 1001 in startPurchase.
	 */
	private ChapterSyncHost ttsOnlineController;
	private LoadingDialog loadingDialog;
	private BookIntroLoader ttsBookController;
	/**
	 * Assigned on a background task in loadEpubBook. playChapterAt and the read-type 3 branches of
	 * next/prev read it to map a chapter's text position to a chapter index, so they depend on the
	 * EPUB load having finished.
	 */
	private OnlineEpubInput epubReader;
	/**
	 * Set once any chapter source has produced data. MSG_CHAPTER_INFO_ERROR checks it so that a
	 * late error does not replace a list that is already shown.
	 */
	private boolean chaptersLoaded = false;
	/**
	 * Latches after the first CHAPTER_CHANGE that carries a chapter or mark, so the automatic
	 * start runs at most once for this view.
	 */
	private boolean chapterInfoSent = false;
	private boolean pendingLoad = false;
	/**
	 * Copy of the last non-empty online chapter list. getCurChapterInfo indexes into it.
	 */
	private List<OnlineChapter> chapters = new ArrayList<OnlineChapter>();
	private boolean flagUnused = false;
	private TextView priceText;
	private ImageView playPauseButton;
	private ImageView prevButton;
	private ImageView nextButton;
	/**
	 * Reading screen mode, read from config in the constructor before initViews. Mode 1 pads the
	 * root top and mode 0 pads the header sides, and the value is passed to the mark and online
	 * adapters.
	 */
	private int layoutMode = 1;
	private int[] margins = null;
	/**
	 * Chapter id from the bundle key "book_chapterid", with -1 meaning unset. A positive value
	 * overrides the tag's current chapter and picks the initial mark. prepareChapterList resets it
	 * to -1.
	 */
	private int chapterIndex = -1;

	private ImageView menuNewBadge;

	/**
	 * Filled by the two balance queries through copyFrom. It is passed to buyInfo.init and to
	 * updateBalance on the buy dialog.
	 */
	private final VoucherSelection userBalance = new VoucherSelection();

	private ReaderBaseActivity activity;
	/**
	 * Taken from the bundle key "from". The value 1 makes the header's right collect button
	 * visible.
	 */
	private int fromSource = 0;
	private Mark bookMark = null;
	private ChapterBaseAdapter chapterAdapter;
	private PlaybackActionListener actionListener;
	/**
	 * Created in the constructor. Each message is given to the supplied callback through
	 * super.handleMessage first, then to handleMessage2.
	 */
	public Handler handler;

	int reservedFlag = 0;

	/**
	 * Drives the EPUB preparation started in MSG_CHAPTER_INFO_RECEIVED. Finishing triggers
	 * loadEpubBook. An error switches to the empty view through handler.post, so the view changes
	 * run on the handler's thread.
	 */
	EpubListener epubListener = new EpubListener()
	{
		@Override public void onStart()
		{
		}

		@Override public void onFinish()
		{
			loadEpubBook();
		}

		@Override public void onError()
		{
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override public void run()
					{
						chapterListView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				});
			}
		}

		@Override public void onCancel()
		{
		}
	};

	/**
	 * The handler must exist before initViews, because initViews sends MSG_FROMAT_LOAD_OVER and
	 * gives the handler to the online controller. layoutMode and margins are read first because
	 * initViews uses them for padding and adapter construction.
	 */
	public TTSPlayerView(Bundle extras, ReaderBaseActivity activity, Handler.Callback callback,
	                     PlaybackActionListener listener)
	{
		super(activity);
		this.activity = activity;
		actionListener = listener;
		handler = new WeakReferenceHandler(callback)
		{
			@Override public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				handleMessage2(msg);
			}
		};
		layoutMode = AppConfig.ThemeConfig.getReadingScreenMode(this.activity.getApplicationContext());
		margins = ScreenModeUtils.getMargins(this.activity);
		initViews(extras);
	}

	/**
	 * Handles taps on chapter rows. Taps inside the fast-click window are still reported to
	 * StatProxy but do nothing else. Online read types go through playChapterAt. Local books map
	 * row p to chapter id p + 1 and switch only when that differs: tapping row 4 with current id 3
	 * sets the id to 5 and sends that mark's start point and free flag.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (isFastClick())
			{
				StatProxy.onItemClick(this, parent, view, position, id);
				return;
			}
			if (view instanceof ChapterAdapterItem)
			{
				if (onlineTag != null)
				{
					Object obj = chapterAdapter.getItem(position);
					if (IBook.isOnlineChapterRead(bookInfo.getReadType()))
					{
						playChapterAt(position);
					}
					else
					{
						if (obj instanceof Mark)
						{
							long chapterBookmark = ((Mark) obj).getStartPoint();
							boolean isFree = ((Mark) obj).isFree();
							if (position != onlineTag.getCurChapterId() - 1)
							{
								onlineTag.setCurChapterId(position + 1);
								onlineTag.setChapterIndex(position + 1);
								Bundle bundle = new Bundle();
								bundle.putLong("resultBookmark", chapterBookmark);
								bundle.putBoolean("resultChapterFree", isFree);
								dispatchAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
								selectChapter(position);
							}
						}
					}
					RDM.stat("event_Z111", null, getContext());
				}
			}
			StatProxy.onItemClick(this, parent, view, position, id);
		}
	};

	/**
	 * Plays the chapter at list row i. Read type 3 rows are EPubChapters, whose start point and
	 * chapter index come from their text position through epubReader. Other rows are
	 * OnlineChapters, whose id also serves as the chapter index. For online chapters the name and
	 * a start point of 0 are written even when i is the current chapter, but a switch is only sent
	 * when the id changes. The row highlighted afterwards is the new id - 1.
	 */
	public void playChapterAt(int i)
	{
		if (bookInfo.getReadType() == 3)
		{
			EPubChapter chapter = (EPubChapter) chapterAdapter.getItem(i);
			if (chapter.getChapterId() != onlineTag.getCurChapterId())
			{
				onlineTag.setCurChapterId(chapter.getChapterId());
				onlineTag.setChapterName(chapter.getChapterName()).setStartPoint(chapter.getQtextPosition().getPoint())
						.setChapterIndex(epubReader.getChapterIndex(chapter.getQtextPosition()));
				sendSwitchChapter(onlineTag);
				selectChapter(onlineTag.getCurChapterId() - 1);
			}
		}
		else
		{
			OnlineChapter chapter = (OnlineChapter) chapterAdapter.getItem(i);
			if (chapter != null)
			{
				onlineTag.setChapterName(chapter.getChapterName());
			}
			onlineTag.setStartPoint(0);
			if (chapter != null && chapter.getChapterId() != onlineTag.getCurChapterId())
			{
				onlineTag.setCurChapterId(chapter.getChapterId());
				onlineTag.setChapterIndex(chapter.getChapterId());
				sendSwitchChapter(onlineTag);
				selectChapter(onlineTag.getCurChapterId() - 1);
			}
		}
	}

	/**
	 * Resends the current tag as a switch-chapter action, which restarts playback at the tag's
	 * stored position.
	 */
	public void playCurrentChapter()
	{
		sendSwitchChapter(onlineTag);
	}

	/**
	 * Goes through the handler so that showFragmentDialog(303) runs in handleMessage2 on the
	 * handler's thread.
	 */
	public void showTtsTab()
	{
		handler.sendEmptyMessage(MSG_SHOW_TTS_TAB);
	}

	/**
	 * When the bundle carries an "onlinetag", a copy replaces the current tag, so later edits here
	 * do not touch the caller's instance. The start action, button refresh and access check then
	 * run against that tag.
	 */
	public void startFromBundle(Bundle bundle)
	{
		OnlineTag tag = bundle.getParcelable("onlinetag");
		if (tag != null)
		{
			onlineTag = tag.copy();
		}
		dismissProgressDialog();
		dispatchAction("BROADCAST_ACTION_TTS_START", null);
		updatePlayButtons();
		if (onlineTag != null)
		{
			checkChapterAccess(onlineTag.getBookId());
		}
	}

	/**
	 * Local books (read type 0) only close the progress dialog. Online read types turn the result
	 * into a pay type, 1001 when the whole book must be bought, 1000 for a chapter, and -1
	 * otherwise, replacing the bundle's download_type. They then post it as MSG_NEED_CHAPTER_PAY
	 * (10000506), which picks the dialog to show.
	 */
	public void handlePayResult(Bundle bundle)
	{
		if (bookInfo != null && bookInfo.getReadType() == 0)
		{
			dismissProgressDialog();
			return;
		}
		if (bookInfo != null && IBook.isOnlineChapterRead(bookInfo.getReadType()))
		{
			dismissProgressDialog();
			ReadOnline.ReadOnlineResult result = bundle.getParcelable("onlinetag");
			int chapterCode = result.getChapterCode();
			int type = bundle.getInt("download_type");
			if (result.needBuyBook())
			{
				type = 1001;
			}
			else if (result.needBuyChapter())
			{
				type = 1000;
			}
			else
			{
				type = -1;
			}
			Message message = Message.obtain();
			message.what = 10000506;
			message.arg1 = type;
			message.obj = result;
			handler.sendMessage(message);
		}
	}

	/**
	 * Builds the panel from the start bundle, then starts the chapter load that suits the read
	 * type. Inflating only when the layout has no children keeps a second call from adding a
	 * duplicate layout.
	 */
	protected void initViews(Bundle bundle)
	{
		if (getChildCount() <= 0)
		{
			View.inflate(activity, R.layout.tts_player_layout, this);
		}
		if (margins != null)
		{
			if (layoutMode == 1)
			{
				RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
				rootLayout.setPadding(rootLayout.getPaddingLeft(), margins[1], rootLayout.getPaddingRight(),
						rootLayout.getPaddingBottom());
			}
			else if (layoutMode == 0)
			{
				LinearLayout headerLayout = (LinearLayout) findViewById(R.id.intro_header);
				headerLayout.setPadding(margins[0], headerLayout.getPaddingTop(), margins[2],
						headerLayout.getPaddingBottom());
			}
		}

		TextView titleView = (TextView) this.findViewById(R.id.profile_header_title);
		titleView.setText("人声朗读");
		titleView.setTextColor(getResources().getColor(R.color.text_color_c101));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		ImageView backButton = (ImageView) this.findViewById(R.id.profile_header_left_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				RDM.stat("event_C189", null, getContext());
				hidePanel();
				StatProxy.onClick(v);
			}
		});

		this.findViewById(R.id.common_titler).setBackgroundColor(Color.WHITE);
		ImageButton imageButton = (ImageButton) this.findViewById(R.id.profile_header_right_collect);
		imageButton.setVisibility(GONE);
		imageButton.setImageResource(R.drawable.audio_player_tts_icon);
		imageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				StatProxy.onClick(v);
			}
		});
		findViewById(R.id.progress_info).setVisibility(GONE);
		chapterListContainer = findViewById(R.id.online_chapter_list);
		rightImageButton = (ImageButton) this.findViewById(R.id.profile_header_right_image);
		rightImageButton.setVisibility(View.GONE);
		playPauseButton = (ImageView) findViewById(R.id.play_pause_btn);
		priceText = (TextView) findViewById(R.id.tv_price);
		bookNameText = (TextView) findViewById(R.id.tv_bookname);
		coverImage = (ImageView) findViewById(R.id.img_cover);
		coverImage.setOnClickListener(new DebouncedClickListener()
		{
			@Override public void onDebouncedClick(View v)
			{
				setVisibility(GONE);
			}
		});

		addBookshellButton = (TextView) findViewById(R.id.add_bookshell_btn);
		addBookshellButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				setVisibility(View.GONE);
				RDM.stat("event_Z110", null, getContext());
				StatProxy.onClick(v);
			}
		});

		// The tag is resolved in order: the bundle's parcelable, then a copy of the stored tag for
		// the book id, then a new tag at chapter 1. A positive "book_chapterid" then overrides its
		// current chapter.
		if (bundle != null)
		{
			String realName = bundle.getString("bookname");
			if (!TextUtils.isEmpty(realName))
			{
				titleView.setText(realName);
			}
			fromSource = bundle.getInt("from", 0);
			if (fromSource == 1)
			{
				imageButton.setVisibility(View.VISIBLE);
			}
			String bookId = bundle.getString("bookrealid");
			onlineTag = (OnlineTag) bundle.getParcelable("com.qq.reader.OnlineTag");
			markPoint = bundle.getLong("resultMarkP", -1);
			markIndex = EpubUtils.getFileIndex(markPoint);
			if (bookId != null)
			{
				if (onlineTag == null)
				{
					onlineTag = OnlineTagDao.getInstance().getOnlineTag(bookId);
					if (onlineTag != null)
					{
						onlineTag = onlineTag.copy();
					}
					if (onlineTag == null)
					{
						onlineTag = new OnlineTag(bookId, "", System.currentTimeMillis());
						onlineTag.setCurChapterId(1);
					}
				}

				bookMark = MarkDbHandler.getInstance().getBookMark(bookId);

				chapterIndex = bundle.getInt("book_chapterid");
				if (chapterIndex > 0)
				{
					onlineTag.setCurChapterId(chapterIndex);
				}
				bookInfo = NewChapterViewActivity.TabViewBookInfo.class.cast(bundle.getSerializable("resultBook"));
				loadCoverImage();

				emptyView = (EmptyView) this.findViewById(R.id.online_chapter_empyt_layout);
				// Retry from the empty state: it shows the loader again and repeats the load path
				// that matches the read type.
				emptyView.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						emptyView.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
						if (bookInfo.getReadType() == 0)
						{
							handler.sendEmptyMessage(MSG_FROMAT_LOAD_OVER);
						}
						else
						{
							startOnlineController();
						}
						StatProxy.onClick(v);
					}
				});
				chapterListView = (ListView) findViewById(R.id.online_chapter_list);
				// The adapter depends on the read type: 0 uses local chapter marks, 3 uses the
				// EPUB chapter list keyed by the book's net id, and all other types use online
				// chapters.
				if (bookInfo != null && bookInfo.getReadType() == 0)
				{
					chapterAdapter = new ChapterMarkAdapter(layoutMode, margins);
				}
				else if (bookInfo.getReadType() == 3)
				{
					chapterAdapter = new ChapterListAdapter(bookInfo.getBookNetId());
				}
				else
				{
					chapterAdapter = new OnlineChapterAdapter(layoutMode, margins);
				}
				chapterListView.setAdapter(chapterAdapter);

				chapterListView.setVisibility(View.GONE);
				chapterListView.setOnItemClickListener(itemClickListener);
				loadingView = (View) this.findViewById(R.id.chapter_loading);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		// Local books post MSG_FROMAT_LOAD_OVER at once and count as loaded. Every other read type
		// starts the online controller, whose results come back as messages.
		if (bookInfo.getReadType() == 0)
		{
			handler.sendEmptyMessage(MSG_FROMAT_LOAD_OVER);
			chaptersLoaded = true;
		}
		else
		{
			startOnlineController();
		}
		// The first access check runs on an IO task instead of blocking view setup. Its results
		// come back as handler messages.
		ReaderIOTask task = new ReaderIOTask()
		{
			@Override public void run()
			{
				super.run();
				if (onlineTag != null)
				{
					checkChapterAccess(onlineTag.getBookId());
				}
			}
		};
		TaskScheduler.getInstance().submit(task);
	}

	static final int MSG_FROMAT_LOAD_OVER = 403;

	/**
	 * Central dispatcher for all asynchronous results. It runs on the handler's thread after the
	 * constructor's callback has seen the message, and it returns true for every code, including
	 * codes it does not handle.
	 */
	public boolean handleMessage2(Message msg)
	{
		switch (msg.what)
		{
			// Loads stored chapter marks for local books. With stored marks, row chapterIndex - 1
			// is chosen and clamped: for chapterIndex 7 and 5 marks, markPos is 6, so the last
			// mark ems[4] becomes current. With no stored marks, prepareChapterList either starts
			// the mark manager and keeps the list hidden, or, when the manager is already loading,
			// posts 303 to show the marks it has so far.
			case MSG_FROMAT_LOAD_OVER:
			{
				loadingView.setVisibility(View.GONE);
				Mark[] ems = null;
				if (bookInfo != null)
				{
					ems = MarkDbHandler.getInstance().getChapterMarks(bookInfo.getBookPath());
					LocalMarkManager.getInstance().restoreMarks(ems);
				}
				if (ems != null && ems.length > 0)
				{
					for (Mark tem : ems)
					{
						Mark e = tem;
						chapterAdapter.addMark(e);
					}
					chapterListView.setVisibility(View.VISIBLE);
					int markPos = chapterIndex > 0 ? chapterIndex - 1 : 0;
					if (markPos < chapterAdapter.getCount())
						chapterListView.setSelection(markPos);
					else
						chapterListView.setSelection(chapterAdapter.getCount() - 1);
					if (markPos < ems.length)
					{
						currentMark = ems[markPos];
					}
					else
					{
						currentMark = ems[ems.length - 1];
					}
				}
				else
				{
					boolean rs = prepareChapterList();
					if (rs == false)
					{
						handler.sendEmptyMessage(303);
					}
					else
					{
						chapterListView.setVisibility(View.GONE);
					}
				}
				initControls();
				// The chosen mark goes back through the handler as CHAPTER_CHANGE, where
				// playMarkChapter can start playback once.
				ReaderShortTask cTask = new ReaderShortTask()
				{
					@Override public void run()
					{
						Message msg = Message.obtain();
						msg.what = 200013;
						msg.obj = currentMark;
						handler.sendMessage(msg);
					}
				};
				TaskScheduler.getInstance().submit(cTask);
				break;
			}
			// Shows whatever marks LocalMarkManager has collected so far and makes the list
			// visible even when there are none.
			case 303:
			{
				List<Mark> displayMarks = LocalMarkManager.getInstance().getMarks();
				if (displayMarks != null && displayMarks.size() > 0)
				{
					chapterAdapter.addData(displayMarks);
					chapterAdapter.notifyDataSetChanged();
				}
				if (chapterListView.getVisibility() != View.VISIBLE)
				{
					chapterListView.setVisibility(View.VISIBLE);
				}
				break;
			}
			// EPUB chapter list from loadEpubBook. Free flags are merged in from the online list
			// first. The initial row comes from markPoint and markIndex, and the tag's id is set
			// to row + 1. An empty or null list shows the empty view instead.
			case 304:
			{
				ArrayList<EPubChapter> epubChapters = (ArrayList<EPubChapter>) msg.obj;
				if (epubChapters != null && epubChapters.size() > 0)
				{
					loadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					chapterAdapter.clearData();
					setFreeFlag(epubChapters);
					chapterAdapter.addData((Collection) epubChapters);
					chapterListView.setVisibility(View.VISIBLE);
					int cur = (int) chapterAdapter.getChapterPosition(markPoint, markIndex);
					onlineTag.setCurChapterId(cur + 1);
					chapterAdapter.setCurrentPosition(cur);
					chapterListView.setSelection(cur);
					selectChapter(cur);
					chapterAdapter.notifyDataSetChanged();
					// Sends the online chapter that matches the tag as CHAPTER_CHANGE, so the
					// first playback can start after the list is shown.
					ReaderShortTask task = new ReaderShortTask()
					{
						@Override public void run()
						{
							Message msg = Message.obtain();
							msg.what = 200013;
							msg.obj = getCurChapterInfo();
							handler.sendMessage(msg);
						}
					};
					TaskScheduler.getInstance().submit(task);
				}
				else
				{
					loadingView.setVisibility(View.GONE);
					chapterListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Purchase succeeded, so the tag is marked paid. Purchases from source 10001 open the
			// audio download screen with the tag. All others resend the tag to restart playback of
			// the bought chapter.
			case 1218:
			{
				RDM.stat("event_B144", null, ReaderApplication.getApplicationImp());
				BuyResult result = (BuyResult) msg.obj;
				onlineTag.setPaid(true);
				if (result.getBuyFrom() == 10001)
				{
					Intent intent = new Intent();
					intent.putExtra("com.qq.reader.OnlineTag", onlineTag);
					intent.setClass(activity, AudioBookDownloadActivity.class);
					activity.startActivity(intent);
				}
				else
				{
					sendSwitchChapter(onlineTag);
				}
				break;
			}
			case 1224:
				dismissLoadingDialog();
				break;
			case 1225:
				dismissLoadingDialog();
				break;
			case 1235:
				dismissLoadingDialog();
				setVisibility(View.GONE);
				break;
			// Moves to the current chapter recorded in onlineChapterData, shows a toast, and
			// resends the tag. This needs MSG_CHAPTER_INFO_RECEIVED to have been handled already.
			case 1238:
				switchToOnlineChapter(onlineChapterData.getCurChapter());
				CustomToast.makeToast(ReaderApplication.getApplicationImp(), "购买成功", Toast.LENGTH_SHORT).show();
				try
				{
					sendSwitchChapter(onlineTag);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 1239:
			{
				ChapterPayResult resultInfoObj = (ChapterPayResult) msg.obj;
				String resultInfo = resultInfoObj.getResultStr();
				CustomToast.makeToast(ReaderApplication.getApplicationImp(), resultInfo, Toast.LENGTH_SHORT).show();
				break;
			}
			// Online chapter data arrived. Book details are copied into the tag. A current id past
			// the chapter count is reset to the stored tag's id, or to 1 when none is stored: with
			// id 120, count 100 and nothing stored, playback goes back to chapter 1. A count of 0
			// falls back to the list size.
			case MSG_CHAPTER_INFO_RECEIVED:
			{
				onlineChapterData = (OnlineBookInfo) msg.obj;
				BookChapterInfo bookChapterInfo = onlineChapterData.getBookInfo();
				if (bookChapterInfo != null)
				{
					onlineTag.setChapterCount(bookChapterInfo.getChapterIndex());
					onlineTag.setBookCover(bookChapterInfo.getBookCover());
					onlineTag.setCpName(bookChapterInfo.getCpName());
					onlineTag.setBookStatus(bookChapterInfo.getBookStatus());
				}
				if (onlineTag.getCurChapterId() > onlineTag.getChapterCount())
				{
					OnlineTag tag = OnlineTagDao.getInstance().getOnlineTag(onlineTag.getBookId());
					if (tag == null)
					{
						onlineTag.setCurChapterId(1);
					}
					else
					{
						onlineTag.setCurChapterId(tag.getCurChapterId());
					}
				}
				List<OnlineChapter> onlineChapterList = onlineChapterData.getChapterList();
				if (onlineChapterList != null && onlineChapterList.size() > 0)
				{
					chapters.clear();
					chapters.addAll(onlineChapterList);
					chaptersLoaded = true;
					if (onlineTag.getChapterCount() == 0)
					{
						onlineTag.setChapterCount(chapters.size());
					}
				}
				dismissLoadingDialog();
				initControls();
				updatePlayButtons();
				checkChapterAccess(onlineTag.getBookId());
				// Book type 4 goes the EPUB route. When prepare returns true the book is loaded
				// now; otherwise epubListener loads it when preparation finishes. All other types
				// fill the online list directly.
				if (onlineTag.getBookType() == 4)
				{
					if (EpubLoader.prepare(onlineTag.getBookId(), onlineTag.getFilePath(), false, epubListener))
					{
						loadEpubBook();
					}
				}
				else
				{
					loadingView.setVisibility(View.GONE);
					if (onlineChapterList == null || onlineChapterList.size() == 0)
					{
						chapterListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					else
					{
						int curC = onlineTag.getCurChapterId() - 1;
						chapterListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						chapterAdapter.addData(onlineChapterData.getChapterList());
						selectChapter(curC);
					}
					// arg2 2 also refreshes the header and reloads the list into the adapter.
					if (msg.arg2 == 2)
					{
						updateBookInfo();
						if (onlineChapterList != null && onlineChapterList.size() > 0 && msg.arg2 == 2)
						{
							chapterAdapter.clearData();
							chapterAdapter.addData(onlineChapterList);
							chapterAdapter.notifyDataSetChanged();
						}
					}

					// Posts the chapter for the tag's current id as CHAPTER_CHANGE, the same
					// first-play trigger that the other load paths use.
					ReaderShortTask task = new ReaderShortTask()
					{
						@Override public void run()
						{
							Message msg = Message.obtain();
							msg.what = 200013;
							msg.obj = getCurChapterInfo();
							handler.sendMessage(msg);
						}
					};
					TaskScheduler.getInstance().submit(task);
				}
				break;
			}
			// A load error only matters when nothing has been loaded yet; otherwise the list on
			// screen is kept.
			case MSG_CHAPTER_INFO_ERROR:
				dismissLoadingDialog();
				if (!chaptersLoaded)
				{
					onChapterListEmpty();
				}
				break;

			// The list of bought chapter ids from handleAuthResponse goes to the adapter so it can
			// mark those rows.
			case MSG_ON_AUDIO_CHAPTERS_LOADED:
			{
				ArrayList<Integer> list = (ArrayList<Integer>) msg.obj;
				if (chapterAdapter != null)
				{
					chapterAdapter.setBoughtChapterIds(list);
					chapterAdapter.notifyDataSetChanged();
				}
				break;
			}
			case MSG_ON_ALL_CHAPTER_FREE:
				if (onlineTag != null)
				{
					onlineTag.setPaid(true);
					if (priceText != null)
					{
						priceText.setText("价格："
								+ getResources().getString(R.string.paypage_pay_all_ok));
					}
				}
				break;
			// Sent when the audio auth response has code 1. The adapter is told that all chapters
			// are bought.
			case MSG_ON_AUDIO_NO_READ_AUTH:
				if (chapterAdapter != null)
				{
					chapterAdapter.setAllBought(true);
					chapterAdapter.notifyDataSetChanged();
				}
				break;
			case MARKCHAPTER_FINISH:
				dismissProgressDialog();
				break;
			// Only the first CHAPTER_CHANGE that carries an OnlineChapter or Mark acts. A null
			// payload, for example from getCurChapterInfo on an empty list, leaves the latch open
			// for a later message.
			case CHAPTER_CHANGE:
				if (!chapterInfoSent)
				{
					Object obj = msg.obj;
					if (obj instanceof OnlineChapter)
					{
						switchToOnlineChapter((OnlineChapter) msg.obj);
						chapterInfoSent = true;
					}
					else if (obj instanceof Mark)
					{
						playMarkChapter((Mark) msg.obj);
						chapterInfoSent = true;
					}
				}
				break;
			case MSG_ON_VOUCHER_CHANGED:
			{
				notifyBalanceChanged();
			}
			break;
			// The failure toast shows only if a loading dialog was actually open, which
			// dismissLoadingDialog reports through its return value.
			case MSG_RESTOR_AUDIO_AUTH_ERROR:
				if (dismissLoadingDialog())
				{
					CustomToast.makeToast(ReaderApplication.getApplicationImp(), "购买验证失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Nothing happens while another fragment dialog is showing. Pay type -1 opens dialog
			// 501 with the error code and message. Any other pay type opens dialog 609 with the
			// price details, a buy-from source of 10000, and a whole-book flag set when the
			// result's book type is 2.
			case MSG_NEED_CHAPTER_PAY:
				if (!activity.isFragmentDialogShowing())
				{
					int payType = msg.arg1;
					ReadOnline.ReadOnlineResult result = (ReadOnline.ReadOnlineResult) msg.obj;
					Bundle bundle = new Bundle();
					if (payType == -1)
					{
						bundle.putInt("CHAPTER_CODE", result.getChapterCode());
						bundle.putString("PAY_ERROR_MSG", result.getErrorMsg());
						activity.showFragmentDialog(501, bundle);
					}
					else
					{
						bundle.putInt("PAY_TYPE", payType);
						bundle.putInt("PAY_CHAPER_SOURCE_PRICE", result.getSourcePrice());
						bundle.putString("PAY_CHAPER_NAME", result.getChapterName());
						bundle.putInt("PAY_CHAPER_DISCOUNT_PRICE", result.getDiscountPrice());
						bundle.putString("PAY_CHAPER_DISCOUNT_REASON", result.getDiscountReason());
						bundle.putInt("KEY_BUY_BOOK_FROM", 10000);
						bundle.putBoolean("PAY_CHAPTER_BOOK_TYPE", result.getBookType() == 2);
						activity.showFragmentDialog(609, bundle);
					}
				}
				break;
			case MSG_SHOW_TTS_TAB:
				activity.showFragmentDialog(303);
				break;
			default:
				break;
		}
		return true;

	}

	/**
	 * Message codes that handleMessage2 dispatches on. CHAPTER_CHANGE equals the literal 200013
	 * that the short tasks post.
	 */
	public static final int MSG_CHAPTER_INFO_RECEIVED = 21000;
	private static final int MSG_CHAPTER_INFO_ERROR = 21001;
	private static final int MSG_ON_AUDIO_CHAPTERS_LOADED = 21011;
	private static final int MSG_ON_AUDIO_NO_READ_AUTH = 21101;
	private static final int MSG_ON_ALL_CHAPTER_FREE = 21017;
	public static final int MSG_RESTOR_AUDIO_AUTH_ERROR = 10000505;

	public static final int MSG_SHOW_TTS_TAB = 10000512;

	private static final int MSG_ON_VOUCHER_CHANGED = 8000011;

	private static final int MSG_NEED_CHAPTER_PAY = 10000506;

	private static final int CHAPTER_CHANGE = 200013;

	private static final int MARKCHAPTER_FINISH = 21103;

	/**
	 * Copies each online chapter's free flag onto the EPUB chapters whose UUID matches, scanning
	 * every pair of the two lists. This needs onlineChapterData to be set; if it has no chapter
	 * list, nothing changes.
	 */
	private void setFreeFlag(ArrayList<EPubChapter> chapters)
	{
		List<OnlineChapter> oss = onlineChapterData.getChapterList();
		if (oss != null)
		{
			for (int i = 0; i < oss.size(); i++)
			{
				for (EPubChapter chapter : chapters)
				{
					if (chapter.getChapterUUID() == oss.get(i).getUUID())
					{
						chapter.setFree(oss.get(i).getIntIsFree());
					}
				}
			}
		}
	}

	/**
	 * Builds the EPUB book on an IO task from the tag's file path and numeric book id, then loads
	 * its chapters. The result is posted as message 304, so the list is filled on the handler's
	 * thread.
	 */
	private void loadEpubBook()
	{
		ReaderIOTask task = new ReaderIOTask()
		{
			@Override public void run()
			{
				EPubBook book = EPubBook.createBookForFile(onlineTag.getFilePath(), Long.parseLong(onlineTag
						.getBookId()));
				epubReader = new OnlineEpubInput(book);
				epubReader.setBook(book);
				epubReader.loadChapters(null, new ChapterListener()
				{
					@Override public void onChaptersLoaded(List<EPubChapter> chapters, boolean appended)
					{
						// handler.sendMessage resets the message target to this view's handler, so
						// the handler that Message.obtain was given is not the one that finally
						// handles it.
						Message msg = Message.obtain(getHandler(), 304);
						msg.obj = chapters;
						handler.sendMessage(msg);
					}

					@Override public boolean canParse(BookApi bookApi)
					{
						return false;
					}
				});
			}
		};
		TaskScheduler.getInstance().submit(task);
	}

	/**
	 * Positions at or past the adapter count are ignored. Otherwise the row is highlighted and
	 * scrolled to the top, and the header is refreshed from that row: an OnlineChapter's name goes
	 * into the tag, and a Mark's name and description are shown directly. Exceptions are only
	 * logged.
	 */
	private void selectChapter(int position)
	{
		if (chapterAdapter != null && position < chapterAdapter.getCount())
		{
			chapterAdapter.setCurrentPosition(position);
			chapterListView.setSelection(position);
			chapterAdapter.notifyDataSetChanged();
			chapterListView.smoothScrollToPositionFromTop(position, 0);

			try
			{
				if (position < chapterAdapter.getCount())
				{
					Object objChapter = chapterAdapter.getItem(position);
					if (objChapter instanceof OnlineChapter)
					{
						OnlineChapter ocTemp = (OnlineChapter) objChapter;
						if (ocTemp != null)
						{
							onlineTag.setChapterName(ocTemp.getChapterName());
						}
						updateBookInfo();
					}
					else if (objChapter instanceof Mark)
					{
						updateMarkInfo((Mark) objChapter);
					}
				}
			}
			catch (Exception e)
			{
				Logger.e("Error", e.getMessage());
			}

		}
	}

	/**
	 * Wraps the tag under "resultOnlinetag" for the switch-chapter action. Any exception while
	 * building or dispatching is swallowed.
	 */
	private void sendSwitchChapter(OnlineTag otTmp)
	{
		try
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable("resultOnlinetag", otTmp);
			dispatchAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Starts a local book at chapter id chIndex, which is 1-based, so the mark is read from row
	 * chIndex - 1. The action carries that mark's start point and free flag instead of a tag.
	 */
	private void switchMarkChapter(int chIndex)
	{
		try
		{
			if (chapterAdapter != null && onlineTag != null
					&& chIndex - 1 < chapterAdapter.getCount())
			{
				Mark mark = (Mark) chapterAdapter.getItem(chIndex - 1);
				long chapterBookmark = mark.getStartPoint();
				boolean isFree = mark.isFree();
				onlineTag.setCurChapterId(chIndex);
				onlineTag.setChapterIndex(chIndex);
				Bundle bundle = new Bundle();
				bundle.putLong("resultBookmark", chapterBookmark);
				bundle.putBoolean("resultChapterFree", isFree);
				dispatchAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
			}
		}
		catch (Exception e)
		{
			Logger.e("Error", e.getMessage());
		}
	}

	/**
	 * This uses chapterIndex, or the tag's current id when chapterIndex is unset, not the passed
	 * mark, to pick the chapter. The list selects that id - 1.
	 */
	private void playMarkChapter(Mark mark)
	{
		if (mark != null)
		{
			// Does nothing while the TTS state is 2 or 4. switchToOnlineChapter uses the same
			// guard.
			int ttsType = TtsController.getInstance().getState();
			if (ttsType != 2 && ttsType != 4)
			{
				mark.getStartPoint();
				mark.isFree();
				int chId = chapterIndex > 0 ? chapterIndex : onlineTag.getCurChapterId();
				onlineTag.setCurChapterId(chId);
				onlineTag.setChapterIndex(chId);
				dispatchAction("BROADCAST_ACTION_TTS_START", null);
				selectChapter(chId - 1);
			}
		}
	}

	/**
	 * Under the same state guard, it resets the start point to 0 and takes the chapter's name and
	 * id. A different chapter is sent as a switch with the tag. The current chapter only gets a
	 * start action.
	 */
	private void switchToOnlineChapter(OnlineChapter chapter)
	{
		if (chapter != null)
		{
			int ttsType = TtsController.getInstance().getState();
			if (ttsType != 2 && ttsType != 4)
			{
				if (chapter.getChapterId() != onlineTag.getCurChapterId())
				{
					onlineTag.setChapterName(chapter.getChapterName());
					onlineTag.setStartPoint(0L);
					onlineTag.setCurChapterId(chapter.getChapterId());
					onlineTag.setChapterIndex(chapter.getChapterId());
					sendSwitchChapter(onlineTag);
				}
				else
				{
					onlineTag.setChapterName(chapter.getChapterName());
					onlineTag.setStartPoint(0L);
					onlineTag.setCurChapterId(chapter.getChapterId());
					onlineTag.setChapterIndex(chapter.getChapterId());
					dispatchAction("BROADCAST_ACTION_TTS_START", null);
				}
			}
		}
	}

	private void onChapterListEmpty()
	{
	}

	private void hidePanel()
	{
		setVisibility(View.GONE);
	}

	public void refreshPlayState()
	{
		updatePlayButtons();
	}

	private void showChapterList()
	{
		chapterListContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true only when a loading dialog was showing and has been cancelled. Exceptions give
	 * false.
	 */
	private boolean dismissLoadingDialog()
	{
		try
		{
			if (loadingDialog != null && loadingDialog.isShowing())
			{
				loadingDialog.cancel();
				return true;
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}

	/**
	 * Releases both controllers and nulls them, so a second call finds nothing to release.
	 */
	public void releaseResources()
	{
		try
		{
			releaseOnlineController();
			releaseBookController();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Back hides the panel and consumes the key. Every other key goes to the default handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rs = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				hidePanel();
				break;
			default:
				rs = super.onKeyDown(keyCode, event);
		}
		return rs;
	}

	/**
	 * Whenever the panel becomes visible, the label is resynced with countdown timer 2 and this
	 * panel's listener is reattached. The label shows the remaining time, or the default text when
	 * the timer is stopped or at zero. timerText is only set in initControls, so an earlier call
	 * fails inside the try and is caught.
	 */
	@Override public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		try
		{
			if (visibility == View.VISIBLE)
			{
				TickTimer time = CountdownManager.getTimer(2);
				if (time != null && time.isRunning() && time.getLeftTime() > 0)
				{
					updateTimerText(time.getLeftTime());
					time.setListener(timerListener);
				}
				else
				{
					timerText.setText("定时");
				}
				refreshMenuBadge();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The cover URL is built from the numeric book id. A non-numeric id throws
	 * NumberFormatException, which is printed, and no cover is loaded.
	 */
	private void loadCoverImage()
	{
		try
		{
			long bookIdLong = Long.parseLong(onlineTag.getBookId());
			ImageLoader.getInstance(getContext()).displayImage(DisplayUtils.getCoverUrl(bookIdLong), coverImage,
					ImageOptionsProvider.getInstance().getImageLoadingOptions());
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Maps the tag's 1-based id to the cached online chapters. An id past the end falls back to
	 * the first chapter: id 8 with 5 chapters gives chapters[0]. An empty list, a null tag or a
	 * failing lookup (for example id 0 giving index -1) returns null.
	 */
	private OnlineChapter getCurChapterInfo()
	{
		OnlineChapter onlChapter = null;
		try
		{
			if (chapters == null || chapters.size() == 0)
				return onlChapter;
			if (onlineTag != null)
			{
				int cPos = onlineTag.getCurChapterId() - 1;
				if (cPos < chapters.size())
				{
					onlChapter = chapters.get(cPos);
				}
				else
				{
					if (chapters.size() > 0)
						onlChapter = chapters.get(0);
				}
			}
		}
		catch (Exception ex)
		{
		}
		return onlChapter;
	}

	/**
	 * Wires the player controls and fills the header. It runs after each chapter load, so
	 * listeners are set again and replaced on every call.
	 */
	private void initControls()
	{
		authorInfo = (TextView) findViewById(R.id.author_info);
		timerText = (TextView) findViewById(R.id.tv_timer);
		// The action follows the TTS state: 3 or 5 resumes, 2 or 4 pauses, and 1 starts, by
		// resending the tag for online books or by switching to the tag's current mark for local
		// books. Other states send nothing. The buttons are refreshed afterwards either way.
		playPauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				try
				{
					int ttsType = TtsController.getInstance().getState();
					if (ttsType == 3 || ttsType == 5)
					{
						dispatchAction("BROADCAST_ACTION_TTS_RESUME", null);
					}
					else if (ttsType == 2)
					{
						dispatchAction("BROADCAST_ACTION_TTS_PAUSE", null);
					}
					else if (ttsType == 1)
					{
						if (bookInfo != null && IBook.isOnlineChapterRead(bookInfo.getReadType()))
						{
							sendSwitchChapter(onlineTag);
						}
						else if (bookInfo != null && bookInfo.getReadType() == 0 && onlineTag != null)
						{
							switchMarkChapter(onlineTag.getCurChapterId());
						}
					}
					else if (ttsType == 4)
					{
						dispatchAction("BROADCAST_ACTION_TTS_PAUSE", null);
					}
					updatePlayButtons();
				}
				catch (Exception e)
				{
				}
				StatProxy.onClick(v);
			}
		});

		nextButton = (ImageView) findViewById(R.id.next_btn);
		// Next chapter. For local books the new id is cur + 1, read from row cur: from id 3 it
		// reads row 3 and switches to id 4. Read type 1 only advances the id with a start point of
		// 0. Read type 3 takes the start point and chapter index from the next EPUB row. Other
		// online types resend the tag unchanged.
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (isFastClick())
				{
					StatProxy.onClick(v);
					return;
				}
				if (bookInfo != null && bookInfo.getReadType() == 0)
				{
					int curPos = onlineTag.getCurChapterId() + 1;
					Mark mark = (Mark) chapterAdapter.getItem(curPos - 1);
					if (mark != null)
					{
						long chapterBookmark = mark.getStartPoint();
						boolean isFree = mark.isFree();
						onlineTag.setCurChapterId(curPos);
						onlineTag.setChapterIndex(curPos);
						Bundle bundle = new Bundle();
						bundle.putLong("resultBookmark", chapterBookmark);
						bundle.putBoolean("resultChapterFree", isFree);
						dispatchAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
					}
				}
				else if (bookInfo != null)
				{
					if (bookInfo.getReadType() == 1)
					{
						onlineTag.setStartPoint(0);
						onlineTag.setChapterIndex(onlineTag.getCurChapterId() + 1);
						onlineTag.setCurChapterId(onlineTag.getCurChapterId() + 1);

					}
					else if (bookInfo.getReadType() == 3)
					{
						int curPos = onlineTag.getCurChapterId() + 1;
						EPubChapter chapter = (EPubChapter) chapterAdapter.getItem(curPos - 1);
						onlineTag.setStartPoint(chapter.getQtextPosition().getPoint()).setChapterIndex(
								epubReader.getChapterIndex(chapter.getQtextPosition()));
						onlineTag.setCurChapterId(onlineTag.getCurChapterId() + 1);
					}
					sendSwitchChapter(onlineTag);
					updatePlayButtons();
				}

				StatProxy.onClick(v);
			}
		});

		showChapterList();

		prevButton = (ImageView) findViewById(R.id.prev_btn);
		// Mirrors next. For local books the new id is cur - 1, read from row cur - 2: from id 3 it
		// reads row 1 and switches to id 2.
		prevButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (isFastClick())
				{
					StatProxy.onClick(v);
					return;
				}
				if (bookInfo != null && bookInfo.getReadType() == 0)
				{
					int curPos = onlineTag.getCurChapterId() - 1;
					Mark mark = (Mark) chapterAdapter.getItem(curPos - 1);
					if (mark != null)
					{
						long chapterBookmark = mark.getStartPoint();
						boolean isFree = mark.isFree();
						onlineTag.setCurChapterId(curPos);
						onlineTag.setChapterIndex(curPos);
						Bundle bundle = new Bundle();
						bundle.putLong("resultBookmark", chapterBookmark);
						bundle.putBoolean("resultChapterFree", isFree);
						dispatchAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
					}
				}
				else if (bookInfo != null)
				{
					if (bookInfo.getReadType() == 1)
					{
						onlineTag.setStartPoint(0);
						onlineTag.setChapterIndex(onlineTag.getCurChapterId() - 1);
						onlineTag.setCurChapterId(onlineTag.getCurChapterId() - 1);

					}
					else if (bookInfo.getReadType() == 3)
					{
						int curPos = onlineTag.getCurChapterId() - 1;
						EPubChapter chapter = (EPubChapter) chapterAdapter.getItem(curPos - 1);
						onlineTag.setStartPoint(chapter.getQtextPosition().getPoint()).setChapterIndex(
								epubReader.getChapterIndex(chapter.getQtextPosition()));
						onlineTag.setCurChapterId(onlineTag.getCurChapterId() - 1);
					}
					sendSwitchChapter(onlineTag);
					updatePlayButtons();
				}
				StatProxy.onClick(v);
			}
		});
		if (bookInfo != null && bookInfo.getReadType() == 0)
		{
			updateMarkInfo(currentMark);
		}
		else if (bookInfo != null && IBook.isOnlineChapterRead(bookInfo.getReadType()))
		{
			updateBookInfo();
		}
		timerButton = (ImageView) findViewById(R.id.timer_btn);
		// If timer 2 is already running, this shows its remaining time and attaches the listener,
		// so a countdown started earlier keeps updating this label.
		TickTimer time = CountdownManager.getTimer(2);
		if (time != null && time.isRunning())
		{
			updateTimerText(time.getLeftTime());
			time.setListener(timerListener);
		}
		findViewById(R.id.layout_timer);
		timerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				showTimerDialog();
				RDM.stat("event_B186", null, activity);
				StatProxy.onClick(v);

			}
		});
		// The settings button sends the settings-dialog action. Its badge stays visible until the
		// config flag for the shown tip is set.
		View downloadBtn = findViewById(R.id.download_btn);
		menuNewBadge = (ImageView) this.findViewById(R.id.menu_new);
		boolean tipShown = AppConfig.ThemeConfig.isTtsSettingTipShown(getContext());
		int visibility = tipShown ? GONE : VISIBLE;
		menuNewBadge.setVisibility(visibility);
		downloadBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				dispatchAction("BROADCAST_ACTION_SHOW_TTS_SETTING_DIALOG", null);
				RDM.stat("event_Z112", null, activity);
				StatProxy.onClick(v);
			}
		});
	}

	/**
	 * Last accepted click time, shared by the list, next and prev handlers, so a tap on one blocks
	 * the others for the same window.
	 */
	private long lastClickTime = 0;

	/**
	 * A click within 1500 ms of the last accepted one is rejected and does not move the window.
	 * Accepted at 0, a click at 1000 is rejected and one at 1600 is accepted. Synchronized so the
	 * check and update happen together.
	 */
	public synchronized boolean isFastClick()
	{
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1500)
		{
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public void refreshMenuBadge()
	{
		boolean tipShown = AppConfig.ThemeConfig.isTtsSettingTipShown(getContext());
		int visibility = tipShown ? GONE : VISIBLE;
		if (menuNewBadge != null)
		{
			menuNewBadge.setVisibility(visibility);
		}
	}

	/**
	 * Online header: shows the tag's chapter name in the name field and its price text.
	 */
	private void updateBookInfo()
	{
		if (onlineTag != null && bookNameText != null)
		{
			bookNameText.setText(onlineTag.getChapterName());
			priceText.setText(onlineTag.getPriceText());
		}
	}

	/**
	 * Local-book header: shows the mark's short book name and description. A null mark leaves the
	 * fields unchanged.
	 */
	private void updateMarkInfo(Mark mark)
	{
		if (mark != null)
		{
			bookNameText.setText(mark.getBookShortName());
			priceText.setText(mark.getDescriptionStr());
		}
	}

	/**
	 * Receives countdown timer 2 updates for the label. At the end it stops TTS, cancels timer 2
	 * and refreshes the play button, so playback ends when the timer runs out.
	 */
	private TimerDialog.Listener timerListener = new TimerDialog.Listener()
	{
		@Override public void onStart()
		{
		}

		@Override public void onCancel()
		{
			timerText.setText("定时");
		}

		@Override public void onTick(long leftTime)
		{
			if (leftTime == 0)
			{
				timerText.setText("定时");
			}
			else
			{
				updateTimerText(leftTime);
			}
		}

		@Override public void onFinish()
		{
			dispatchAction("BROADCAST_ACTION_TTS_STOP", null);
			CountdownManager.cancelTimer(2);
			updatePlayButtons();
			timerText.setText("定时");
		}
	};

	private void updateTimerText(long time)
	{
		timerText.setText(CountdownManager.formatTime(time));
	}

	/**
	 * The timer dialog is created once with timer id 2 and this listener, and the same instance is
	 * shown again on later taps.
	 */
	private void showTimerDialog()
	{
		if (timerDialog == null)
		{
			timerDialog = new TimerDialog(activity, timerListener, 2);
			timerDialog.setCanceledOnTouchOutside(true);
		}
		timerDialog.show();
	}

	public void refreshTimerText()
	{
		TickTimer timer = CountdownManager.getTimer(2);
		if (timer != null && timer.isRunning())
		{
			updateTimerText(timer.getLeftTime());
			timer.setListener(timerListener);
		}
	}

	/**
	 * States 1, 3 and 5 show the play icon and all others show pause. The row is the tag's id - 1,
	 * or for book type 4 the row found from the tag's start point. Prev is disabled on row 0 and
	 * next on the last row, and the list is reselected when its selection differs. Any exception
	 * is swallowed.
	 */
	private void updatePlayButtons()
	{
		try
		{
			int ttsType = TtsController.getInstance().getState();
			if ((ttsType == 3 || ttsType == 5 || ttsType == 1))
			{
				playPauseButton.clearAnimation();
				int resId = R.drawable.play_btn;
				playPauseButton.setImageResource(resId);
			}
			else
			{
				playPauseButton.clearAnimation();
				playPauseButton.setImageResource(R.drawable.pause_btn);
			}
			int sPos = onlineTag.getCurChapterId() - 1;
			if (onlineTag.getBookType() == 4)
			{
				sPos = (int) (chapterAdapter.getChapterPosition(onlineTag.getStartPoint(), markIndex));
			}
			if (chapterAdapter != null)
			{
				if (sPos == 0)
				{
					prevButton.setClickable(false);
					prevButton.setImageResource(R.drawable.prev_btn);
				}
				else
				{
					prevButton.setClickable(true);
					prevButton.setImageResource(R.drawable.prev_btn);
				}
				if (sPos == chapterAdapter.getCount() - 1)
				{
					nextButton.setClickable(false);
					nextButton.setImageResource(R.drawable.next_btn);
				}
				else
				{
					nextButton.setClickable(true);
					nextButton.setImageResource(R.drawable.next_btn);
				}
			}
			if (chapterListView != null && sPos != chapterListView.getSelectedItemPosition())
			{
				selectChapter(sPos);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Queries the balance for the book's net id. On success the balance is stored and
	 * MSG_ON_VOUCHER_CHANGED pushes it into an open buy dialog. Failure is ignored.
	 */
	public void getUserBalance()
	{
		QueryUserBalanceTask getUserBalanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback()
		{
			@Override public void onSuccess(VoucherSelection balance)
			{
				userBalance.copyFrom(balance);
				Message msg = handler.obtainMessage(MSG_ON_VOUCHER_CHANGED);
				handler.sendMessage(msg);
			}

			@Override public void onFailure()
			{
			}
		}, String.valueOf(bookInfo.getBookNetId()), 0);
		TaskScheduler.getInstance().submit(getUserBalanceTask);
	}

	@Override public void onBuySuccess(BuyResult result)
	{
		Message msg = Message.obtain();
		msg.what = 1218;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	@Override public void onBuyFailed(BuyResult result)
	{
		Message msg = Message.obtain();
		msg.what = 1219;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * Returns true only when it cancelled a showing dialog. It then also removes any queued
	 * MARKCHAPTER_FINISH, so a stale one does not arrive later.
	 */
	private boolean dismissProgressDialog()
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.cancel();
				handler.removeMessages(MARKCHAPTER_FINISH);
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The controller gets this view's handler, so its results arrive as messages such as
	 * MSG_CHAPTER_INFO_RECEIVED. Each call builds a new controller from the current tag.
	 */
	private void startOnlineController()
	{
		ttsOnlineController = new ChapterSyncHost(ReaderApplication.getApplicationImp(),
				onlineTag);
		ttsOnlineController.setHandler(handler);
		ttsOnlineController.loadChapters(true);
	}

	private void releaseOnlineController()
	{
		if (ttsOnlineController != null)
		{
			ttsOnlineController.release();
			ttsOnlineController = null;
		}
	}

	private void releaseBookController()
	{
		if (ttsBookController != null)
		{
			ttsBookController.release();
			ttsBookController = null;
		}
	}

	/**
	 * Controller status 2 with charge type 2, or status 1, runs the audio auth check. Status 2
	 * with any other charge type queries bought chapters. Any other status, including -1 when no
	 * controller exists, does nothing.
	 */
	private void checkChapterAccess(final String bookId)
	{
		int status = -1;
		if (ttsOnlineController != null)
		{
			status = ttsOnlineController.getStatus();
		}
		if (status == 2)
		{
			if (ttsOnlineController.getPayInfo().getChargeType() == 2)
			{
				checkAudioAuth(bookId);
			}
			else
			{
				queryChapterBuyInfo(bookId);
			}
		}
		else if (status == 1)
		{
			checkAudioAuth(onlineTag.getBookId());
		}
	}

	/**
	 * The book type defaults to 1 when there is no tag. The response is handled as the
	 * bought-chapters form of handleAuthResponse, and connection errors are ignored.
	 */
	private void queryChapterBuyInfo(final String bookId)
	{
		int type = 1;
		if (onlineTag != null)
		{
			type = onlineTag.getBookType();
		}
		QueryChapterBuyInfoTask ep = new QueryChapterBuyInfoTask(bookId, type);
		ep.registerNetTaskListener(new ReaderTaskCallback()
		{
			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task, String response, long chapterId)
			{
				handleAuthResponse(response, bookId, true);
			}

			@Override
			public void onConnectionError(ReaderProtocolTask connectionTask,
										  Exception ex)
			{

			}
		});
		TaskScheduler.getInstance().submit(ep);
	}

	/**
	 * The book id must be numeric, because Long.parseLong runs here before the task is submitted.
	 * A connection error posts MSG_RESTOR_AUDIO_AUTH_ERROR.
	 */
	private void checkAudioAuth(final String bookId)
	{
		AuthCheckTask ep = new AuthCheckTask(Long.parseLong(bookId),
				new ReaderTaskCallback()
				{
					@Override
					public void onConnectionRecieveData(ReaderProtocolTask task,
														String response, long chapterId)
					{
						handleAuthResponse(response, bookId, false);
					}

					@Override
					public void onConnectionError(ReaderProtocolTask task, Exception ex)
					{
						handler.sendEmptyMessage(MSG_RESTOR_AUDIO_AUTH_ERROR);
					}
				});
		TaskScheduler.getInstance().submit(ep);

	}

	/**
	 * For a bought-chapter query, retCode 0 parses "cids", saves the ids, then reads the stored
	 * ids back for this book and posts them as MSG_ON_AUDIO_CHAPTERS_LOADED. For an auth check,
	 * code 1 posts MSG_ON_AUDIO_NO_READ_AUTH with an empty list. Malformed JSON is logged and
	 * ignored.
	 */
	private void handleAuthResponse(String response, String bookId, boolean qbuy)
	{
		try
		{
			if (qbuy)
			{
				JSONObject json = new JSONObject(response);
				int retCode = json.optInt("retCode");
				if (retCode == 0)
				{
					String str = json.optString("cids");
					ArrayList<Integer> list = DisplayUtils.parseIntList(str);
					if (list != null)
					{
						ChapterIdDbHandler.getInstance(ReaderApplication.getApplicationImp()).saveChapterIds(
								bookId, list);
						List<Integer> unReadList = ChapterIdDbHandler.getInstance(ReaderApplication.getApplicationImp()).getChapterIds(bookId);
						Message msg = Message.obtain();
						msg.what = MSG_ON_AUDIO_CHAPTERS_LOADED;
						msg.obj = unReadList;
						handler.sendMessage(msg);
					}
				}
			}
			else
			{
				JSONObject json = new JSONObject(response);
				int code = json.optInt("code");
				if (code == 1)
				{
					ArrayList<Integer> list = new ArrayList<Integer>();
					Message msg = Message.obtain();
					msg.what = MSG_ON_AUDIO_NO_READ_AUTH;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		}
		catch (Exception e)
		{
			Logger.e("Err", e.getMessage());
		}
	}

	/**
	 * Opens the buy dialog. Pay type 1001 takes prices from the controller's pay info, where the
	 * discount price ends up set to the current price by the later call. Other types take them
	 * from the bundle keys written in case MSG_NEED_CHAPTER_PAY. Nothing happens when buyMenu is
	 * null.
	 */
	public void startPurchase(BuyDialogHelper buyMenu, Bundle bundle)
	{
		if (buyMenu != null)
		{
			try
			{
				buyBookFrom = bundle.getInt("KEY_BUY_BOOK_FROM");
				payType = bundle.getInt("PAY_TYPE");
				new HashMap<String, String>().put("origin", "" + payType);
				payCallback = buyMenu;
				BuyDialogHelper.BuyInfo buyInfo = new BuyDialogHelper.BuyInfo();
				if (payType == 1001)
				{
					if (ttsOnlineController != null && ttsOnlineController.getPayInfo() != null)
					{
						buyInfo.setDiscountReason(ttsOnlineController.getPayInfo().getDiscountReason());
						buyInfo.setDiscount(ttsOnlineController.getPayInfo().getDiscount());
						buyInfo.setSourcePrice(ttsOnlineController.getPayInfo().getPrice());
						buyInfo.setOriginalPrice(ttsOnlineController.getPayInfo().getOriginalPrice());
						buyInfo.setDiscountPrice(ttsOnlineController.getPayInfo().getDiscountPrice());
						buyInfo.setDiscountPrice(ttsOnlineController.getPayInfo().getPrice());
						buyInfo.setWholeBook(ttsOnlineController.getPayInfo().getBookPayType() == 2 ? true : false);
					}
					if (onlineTag != null)
					{
						buyInfo.setChapterName(onlineTag.getChapterName());
					}
				}
				else
				{
					buyInfo.setChapterName(bundle.getString("PAY_CHAPER_NAME"));
					buyInfo.setSourcePrice(bundle.getInt("PAY_CHAPER_SOURCE_PRICE"));
					buyInfo.setDiscountPrice(bundle.getInt("PAY_CHAPER_DISCOUNT_PRICE"));
					buyInfo.setDiscountReason(bundle.getString("PAY_CHAPER_DISCOUNT_REASON"));
					buyInfo.setWholeBook(bundle.getBoolean("PAY_CHAPTER_BOOK_TYPE"));
					// The discount is a whole-number percentage: source 100 and discount 80 give
					// 80, and equal prices give 100. A source price of 0 with a different discount
					// price throws ArithmeticException, which the catch below logs, and no dialog
					// is shown.
					buyInfo.setDiscount(buyInfo.getDiscountPrice() == buyInfo.getSourcePrice() ? 100 : buyInfo.getDiscountPrice() * 100 / buyInfo.getSourcePrice());
				}
				buyInfo.init(userBalance, 1, payType);

				// Buying with the subscription flag opens the charge page. Otherwise, inside a
				// ReaderPageActivity, that activity's book pay state is refreshed.
				buyMenu.setListener(new BuyDialogHelper.BuyListener()
				{
					@Override
					public void onBuy(boolean autoBuy, int ticketQuantity, int selectedTickets,
									  boolean buyBatch, boolean showSubscriptionDialog)
					{
						if (showSubscriptionDialog)
						{
							JumpUtil.startCharge(activity, "");
						}
						else if (activity instanceof ReaderPageActivity)
						{
							long bookId = ((ReaderPageActivity) activity).getBookId2();
							((ReaderPageActivity) activity).updateBookPayState(bookId);
						}
					}

					@Override
					public void onCancel()
					{
					}
				});
				buyMenu.showBuyDialog(buyInfo);
			}
			catch (Exception e)
			{
				Logger.e("Error", e.getMessage());
			}
		}
	}

	/**
	 * Like getUserBalance, but it posts code 400008. That code reaches the constructor's callback;
	 * handleMessage2 has no case for it.
	 */
	public void getUserBalanceAfterChargeSuccess()
	{
		QueryUserBalanceTask getUserBalanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback()
		{
			@Override public void onSuccess(VoucherSelection balance)
			{
				userBalance.copyFrom(balance);
				Message msg = Message.obtain();
				msg.what = 400008;
				handler.sendMessage(msg);
			}

			@Override public void onFailure()
			{
			}
		}, String.valueOf(bookInfo.getBookNetId()), 0);
		TaskScheduler.getInstance().submit(getUserBalanceTask);
	}

	/**
	 * Pushes the stored balance into the last buy dialog passed to startPurchase, if there is one.
	 */
	public void notifyBalanceChanged()
	{
		if (payCallback != null)
		{
			payCallback.updateBalance(userBalance);
		}
	}

	/**
	 * Routes mark-manager events to the handler using the manager's own message id as the code. If
	 * the manager is idle, it starts a scan, passing whether the path contains "/Download/Books/",
	 * clears chapterIndex and returns true. If the manager is already loading, it returns false
	 * and nothing new is started.
	 */
	private boolean prepareChapterList()
	{
		boolean isDownloadBook = false;
		LocalMarkManager.getInstance().setListener(new LocalMarkManager.MarkCallback()
		{
			@Override public void onMarkEvent(int messageId, Mark mark)
			{
				handler.obtainMessage(messageId, mark).sendToTarget();
			}
		});
		if (!LocalMarkManager.getInstance().isLoading())
		{
			String filePath = bookInfo.getBookPath();
			if (filePath != null)
			{
				if (filePath.indexOf("/Download/Books/") != -1)
				{
					isDownloadBook = true;
				}
			}
			LocalMarkManager.getInstance().start2(bookInfo.getEncoding(), bookInfo.getBookPath(),
					bookInfo.getBookName(), isDownloadBook);
			chapterIndex = -1;
			isDownloadBook = true;
		}
		return isDownloadBook;
	}

	/**
	 * Forwards an action to the listener given at construction. Without a listener the action is
	 * dropped.
	 */
	private void dispatchAction(String action, Bundle bundle)
	{
		if (actionListener != null)
		{
			actionListener.onAction(action, bundle);
		}
	}

	/**
	 * Receives the playback actions this panel produces, such as TTS start, pause, resume, stop
	 * and chapter switch, with an optional argument bundle.
	 */
	public interface PlaybackActionListener
	{
		void onAction(String action, Bundle arguments);
	}

	/**
	 * Configures a login prompt whose positive button starts login. The follow-up task is stored
	 * on the activity before startLogin. A result of type 1 resends the current tag 500 ms later;
	 * other results do nothing.
	 */
	public void configureLoginDialog(final ReaderBaseActivity baseActivity, AlertDialog dlg)
	{
		dlg.setTitle("提示");
		dlg.setMessage("本集需要登录后才能播放");
		dlg.setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				LoginCallback2 loginCallback = new LoginCallback2()
				{
					@Override public void onLoginResult(int type)
					{
						switch (type)
						{
							case 1:
								handler.postDelayed(new Runnable()
								{
									@Override public void run()
									{
										try
										{
											sendSwitchChapter(onlineTag);
										}
										catch (Exception e)
										{
											Logger.e("Error", e.getMessage());
										}
									}
								}, 500);
								break;
							default:
								break;
						}
					}
				};
				baseActivity.mLoginNextTask = loginCallback;
				baseActivity.startLogin();
			}
		});
	}

	int payType;// 购买方式
	int buyBookFrom;// 书籍来源
}
