package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * Started by the forum account screen, with the module id in ARG_MODULE_ID.
 */
public class ForumSearchActivity extends Activity {
}
