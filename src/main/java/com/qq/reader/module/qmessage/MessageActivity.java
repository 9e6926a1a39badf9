package com.qq.reader.module.qmessage;

import com.qq.reader.R;
import com.qq.reader.activity.ProfileRowsActivity;

/**
 * The message centre of the user centre. The messages' page (its cards, WorldMessageCard and
 * MessageWriterDynamicCard, need the missing MessageBaseCard) is not in the program: the screen
 * shows its title and that there is nothing to show.
 */
public class MessageActivity extends ProfileRowsActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.profile_message_title);
    }

    @Override
    protected void addRows() {
        addRow(getString(R.string.profile_message_empty), null);
    }
}
