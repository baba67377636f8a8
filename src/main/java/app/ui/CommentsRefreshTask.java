/*
 * Runnable that passes a new empty list to CommentsFragment.updateList for the fragment it holds.
 */
package app.ui;

import com.talvolia.fragments.CommentsFragment;

import java.util.ArrayList;

public class CommentsRefreshTask implements Runnable {
  public final CommentsFragment fragment;

  public CommentsRefreshTask(CommentsFragment fragment) {
    this.fragment = fragment;
  }


  @Override
  public void run() {
    CommentsFragment.updateList(this.fragment, new ArrayList<>());
  }
}
