/*
 * Leaf showing one line of text below a book cover. The data copy holds the string, and the view
 * copy finds its TextView once after inflation and takes the text from the data copy on each bind.
 */
package com.qq.reader.view.component.book;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.view.component.Component;
import com.qq.reader.view.component.SimpleComponent;

public class BookBottomTextComponent extends SimpleComponent {

    private String text;
    private TextView textView;

    public BookBottomTextComponent() {
    }

    public BookBottomTextComponent(String text) {
        this.text = text;
    }

    @Override
    public int getLayoutId() {
        return R.layout.component_ver_book_bottom_one_text;
    }

    @Override
    public void bindViews() {
        textView = (TextView) ViewHolderUtils.findCachedView(getContainer(), R.id.tv_first_text);
    }

    @Override
    public void bindData(Component component) {
        super.bindData(component);
        if(isSameType(component)){
            BookBottomTextComponent newChild = (BookBottomTextComponent) component;
            // The text is read from the data component; the view copy's own text field is never
            // set when it is made through the no-argument constructor.
            textView.setText(newChild.text);
        }
    }
}
