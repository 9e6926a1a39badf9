/*
 * Lets the user pick books from their bookshelf marks to add to a book list, or open a search
 * screen, within a limit passed in the starting intent. onCreate builds the header, list and title
 * bar, then loadMarks reads every mark from the database, drops those without a positive book id,
 * and reads the remaining-add limit and the already-added books from the intent. Each row shows a
 * mark in one of four states: selected, already in the list (greyed and inert), selectable while
 * under the limit, or blocked with a toast. The done button, or a successful search result, calls
 * commitResult, which turns the selected ids back into books, appends any search results and sets
 * the activity result.
 */
package com.qq.reader.module.booklist.editbooklist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchActivity;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.RoundTagView;
import com.qq.reader.view.CustomToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BookListAddBookActivity extends ReaderBaseActivity {
    private ListView listView;
    private View inBookShelfView;
    private View searchBarView;
    private BookAdapter adapter;
    private Button rightButton;

    /**
     * Books already in the list, read from the intent. They supply existingBookIds and are counted
     * in the total shown by the limit toast.
     */
    private ArrayList<BookListBook> addedBooks;
    /**
     * How many more books may be added on this screen. It is -1 when the extra is absent, and
     * loadMarks then finishes the activity.
     */
    private int bookNumLimit;
    private List<Mark> marks = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the order of selection, so openSearch and commitResult emit ids in the
     * order the user picked them.
     */
    private Set<Long> selectedBookIds = new LinkedHashSet<>();
    /**
     * Ids of addedBooks. Rows with these ids are shown checked but disabled.
     */
    private Set<Long> existingBookIds = new HashSet<>();

    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_add_book);
        initViews();
        // Must follow initViews, because loadMarks may hide inBookShelfView, which initViews looks
        // up.
        loadMarks();
        RDM.stat("event_D272", null, ReaderApplication.getApplicationImp());
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.book_list_add_book_list);

        headerView = LayoutInflater.from(BookListAddBookActivity.this).inflate(R.layout.book_list_add_book_header, listView, false);
        inBookShelfView = headerView.findViewById(R.id.book_list_add_book_in_book_shelf);
        searchBarView = headerView.findViewById(R.id.book_list_add_book_search_bar);
        searchBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots left equal the limit minus current picks. For example, a limit of 3 with 3
                // picks leaves 0, so the toast shows instead of the search.
                if (bookNumLimit - selectedBookIds.size()  > 0) {
                    RDM.stat("event_D273", null, ReaderApplication.getApplicationImp());
                    openSearch();
                } else {
                    // The toast reports the overall maximum: for example, 7 books already in the
                    // list and a limit of 3 shows 10.
                    int limit = addedBooks.size() + bookNumLimit;
                    CustomToast.makeToast(BookListAddBookActivity.this, "\u6700\u591a\u53ef\u6dfb\u52a0" + limit + "\u672c\u4e66", Toast.LENGTH_SHORT).show();
                }
                StatProxy.onClick(v);
            }
        });
        listView.addHeaderView(headerView);
        adapter = new BookAdapter();
        listView.setAdapter(adapter);

        rightButton = (Button) findViewById(R.id.profile_header_right_button);
        rightButton.setText("\u5b8c\u6210");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a result from shelf picks only, even when none are picked. The back arrow,
                // by contrast, finishes without setting a result.
                commitResult(null);
                finish();
                StatProxy.onClick(v);
            }
        });
        ((TextView) findViewById(R.id.profile_header_title)).setText("\u6dfb\u52a0\u4e66\u7c4d");
        ((ImageView) findViewById(R.id.profile_header_left_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                StatProxy.onClick(v);
            }
        });
    }

    /**
     * Gives the search screen both the books already in the list and the current shelf picks, so
     * it can treat them as taken, plus the slots still free. Request code 1 is the one
     * onActivityResult checks.
     */
    private void openSearch() {
        Intent i = new Intent(this, BookListBookSearchActivity.class);
        ArrayList<Parcelable> addedData = new ArrayList<>();
        addedData.addAll(addedBooks);
        for(Long id : selectedBookIds) {
            BookListBook book = new BookListBook();
            // Only the id is filled in; the search screen receives these picks as id-only books.
            book.setBookId(id);
            addedData.add(book);
        }
        i.putParcelableArrayListExtra("addedBookDataListKey", addedData);
        i.putExtra("addBookNumLimitKey", bookNumLimit - selectedBookIds.size());
        startActivityForResult(i, 1);
    }

    /**
     * Builds the result list from the selected ids in selection order, looking up each id's mark,
     * then appends the search books after them. Ids with no matching mark are skipped. The result
     * code 1 is set on the intent under the key addBookDataListKey.
     */
    private void commitResult(List<BookListBook> searchBooks) {
        Intent intent = new Intent();
        ArrayList<Parcelable> addedBookDataList = new ArrayList<>();
        for(Long id : selectedBookIds) {
            Mark mark = findMarkByBookId(id);
            if (mark != null) {
                addedBookDataList.add(toBookListBook(mark));
            }
        }
        if (searchBooks != null) {
            addedBookDataList.addAll(searchBooks);
        }
        intent.putParcelableArrayListExtra("addBookDataListKey", addedBookDataList);
        setResult(1, intent);
    }

    /**
     * Linear scan over the loaded marks that returns the first mark with this id, or null if none
     * matches.
     */
    private Mark findMarkByBookId(long bookId) {
        for(Mark mark : marks) {
            if (mark.getBookId() == bookId) {
                return mark;
            }
        }
        return null;
    }

    private BookListBook toBookListBook(Mark mark) {
        BookListBook bookListBook = new BookListBook();
        bookListBook.setBookId(mark.getBookId());
        bookListBook.setCoverUrl(mark.getImageURI());
        bookListBook.setBookName(mark.getBookShortName());
        bookListBook.setBookAuthor(mark.getAuthor());
        // Mark type 8 maps to book type 2, type 9 to 3, and any other type to 1. This is the same
        // 8/9 split the adapter uses for its type tags.
        switch (mark.getType()) {
            case 8:
                bookListBook.setBookType(2);
                break;
            case 9:
                bookListBook.setBookType(3);
                break;
            default:
                bookListBook.setBookType(1);
                break;
        }
        // Must follow the type switch, because the detail url is built from the derived book type
        // and the id.
        bookListBook.setQurl(BookListBook.buildDetailUrl(bookListBook.getBookType(), bookListBook.getBookId()));
        return bookListBook;
    }

    /**
     * 从数据库中加载所有的mark
     */
    private void loadMarks() {
        marks.addAll(MarkDbHandler.getInstance().getAllMarks());
        Iterator<Mark> iterator = marks.iterator();
        while (iterator.hasNext()) {
            Mark next = iterator.next();
            // drop marks without a valid book id
            if (next.getBookId() <= 0) {
                // Removed through the iterator so the list can shrink while it is being walked.
                iterator.remove();
            }
        }

        // With no usable marks, the in-bookshelf header section is hidden.
        if (marks.size() == 0) {
            inBookShelfView.setVisibility(View.GONE);
        }
        bookNumLimit = getIntent().getIntExtra("addBookNumLimitKey", -1);
        addedBooks = getIntent().getParcelableArrayListExtra("addedBookDataListKey");
        for(BookListBook book : addedBooks) {
            existingBookIds.add(book.getBookId());
        }

        // finish only schedules the close, so the rest of onCreate, including the stat call, still
        // runs.
        if (bookNumLimit <= 0) {
            // 异常情况
            finish();
        }

    }

    /**
     * One row per loaded mark. getView reads marks directly by position rather than through
     * getItem.
     */
    private class BookAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return marks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemViewHolder holder;
            // Reuses the holder stored in the view's tag for recycled rows and inflates a new row
            // only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_list_add_book_item, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            final Mark mark = marks.get(position);
            ImageLoader.getInstance(parent.getContext()).displayImage(mark.getImageURI(), holder.coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            holder.titleView.setText(mark.getBookShortName());
            holder.descView.setText(mark.getAuthor());

            switch (mark.getType()) {
                case 8:
                    holder.typeTag.setVisibility(View.VISIBLE);
                    holder.typeTag.setImageResId(R.drawable.ic_commn_ting_tag);
                    break;
                case 9:
                    holder.typeTag.setVisibility(View.VISIBLE);
                    holder.typeTag.setImageResId(R.drawable.ic_common_comic_tag);
                    break;
                default:
                    holder.typeTag.setVisibility(View.GONE);
                    break;
            }

            // The branches are checked in order: selected, already in the list, under the limit,
            // blocked. Ids only enter selectedBookIds through the third branch, so an existing id
            // is never selected. For example, with a limit of 2 and two picks made, every other
            // unpicked row falls to the blocked branch.
            if (selectedBookIds.contains(mark.getBookId())) {
                showSelected(holder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unpicking frees a slot, and the refresh turns blocked rows back into
                        // selectable ones.
                        selectedBookIds.remove(mark.getBookId());
                        notifyDataSetChanged();
                        RDM.stat("event_D274", null, ReaderApplication.getApplicationImp());
                        StatProxy.onClick(v);
                    }
                });
            } else if (existingBookIds.contains(mark.getBookId())) {
                holder.addButton.setImageResource(R.drawable.checkbox_on);
                // Half transparency marks the row as already in the list. The other branches reset
                // alpha to 1 because rows are recycled.
                holder.addButton.setAlpha(0.5f);
                // Clears any listener a recycled row kept from its previous mark, so tapping does
                // nothing.
                convertView.setOnClickListener(null);
            } else if (selectedBookIds.size() < bookNumLimit) {
                showUnselected(holder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedBookIds.add(mark.getBookId());
                        notifyDataSetChanged();
                        RDM.stat("event_D274", null, ReaderApplication.getApplicationImp());
                        StatProxy.onClick(v);
                    }
                });
            } else {
                // A final copy of the row, so the click listener can reach its context for the
                // toast.
                final View view = convertView;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int limit = addedBooks.size() + bookNumLimit;
                        CustomToast.makeToast(view.getContext(), "\u6700\u591a\u53ef\u6dfb\u52a0" + limit + "\u672c\u4e66", Toast.LENGTH_SHORT).show();
                        StatProxy.onClick(v);
                    }
                });
                holder.addButton.setImageResource(R.drawable.checkbox_disable);
                holder.addButton.setAlpha(1.0f);
            }


            return convertView;
        }


        private void showSelected(ItemViewHolder holder) {
            holder.addButton.setImageResource(R.drawable.checkbox_on);
            holder.addButton.setAlpha(1.0f);
        }

        private void showUnselected(ItemViewHolder holder) {
            holder.addButton.setImageResource(R.drawable.checkbox_off);
            holder.addButton.setAlpha(1.0f);
        }

    }

    private class ItemViewHolder {
        ImageView coverView;
        ImageView addButton;
        RoundTagView typeTag;
        TextView titleView;
        TextView descView;

        ItemViewHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.book_list_add_book_cover);
            addButton = (ImageView) view.findViewById(R.id.book_list_add_book_add_btn);
            typeTag = (RoundTagView) view.findViewById(R.id.book_list_add_book_type);
            titleView = (TextView) view.findViewById(R.id.book_list_add_book_title);
            descView = (TextView) view.findViewById(R.id.book_list_add_book_des);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only results from the search screen opened with request 1 that come back with
        // code 1. The search books are committed together with the shelf picks, and this screen
        // closes too.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            ArrayList<BookListBook> searchBooks = data.getParcelableArrayListExtra("addBookDataListKey");
            commitResult(searchBooks);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
