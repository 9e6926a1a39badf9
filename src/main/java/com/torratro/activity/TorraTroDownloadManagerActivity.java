package com.torratro.activity;

import com.torratro.activity.reader.TorraTroBaseActivity;

/**
 * Adds nothing of its own; the title bar and comicData come from TorraTroBaseActivity.
 */
public class TorraTroDownloadManagerActivity extends TorraTroBaseActivity
{
}
