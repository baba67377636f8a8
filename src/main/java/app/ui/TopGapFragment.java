package app.ui;

/**
 * The empty row at the top of a scrolling list (status, data collector): a divider's gap, so the
 * first item does not touch the header.
 */
public class TopGapFragment extends DividerFragment {
}
