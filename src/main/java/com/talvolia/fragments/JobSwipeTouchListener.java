/*
 * Recolors a job row's swipe option labels as the row is swiped open or closed, working through
 * that row's holder. The adapter creates one of these per row, with neither side anchored.
 */
package com.talvolia.fragments;

import android.content.Context;

import androidx.core.content.ContextCompat;

import gov.ca.dmv.testbuddy.R;

import java.util.Objects;

import app.ui.SwipeTouchListener;

public class JobSwipeTouchListener extends SwipeTouchListener
{
  public final JobListAdapter             adapter;
  public final JobListAdapter.JobRowHolder holder;

  public JobSwipeTouchListener(JobListAdapter adapter, Context context, boolean anchoredLeft,
    boolean anchoredRight, JobListAdapter.JobRowHolder holder)
  {
    super(context,anchoredLeft,anchoredRight);
    this.adapter = adapter;
    this.holder = holder;
  }

  /**
   * When the left side opens, the end option turns the accent color, and closing turns it back to
   * black.
   */
  @Override
  public void onLeftOpenChanged(boolean open)
  {
    Objects.toString(holder.titleText.getText());
    int color2 = ContextCompat.getColor(adapter.getContext(),
      open ? R.color.accent1 : R.color.black);
    holder.endOptionText.setTextColor(color2);
  }

  /**
   * Mirrors the left side, acting on the start option instead.
   */
  @Override
  public void onRightOpenChanged(boolean open)
  {
    Objects.toString(holder.titleText.getText());
    int color1 = ContextCompat.getColor(adapter.getContext(),
      open ? R.color.accent1 : R.color.black);
    holder.startOptionText.setTextColor(color1);
  }
}
