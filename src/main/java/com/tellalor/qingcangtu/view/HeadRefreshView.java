/*
 * Pull-to-refresh container: a header inflated as the first child rests hidden by a negative top
 * margin, and a footer is appended after the children inflated from XML. onInterceptTouchEvent
 * takes over a vertical drag once isRefreshViewScroll finds the AdapterView or ScrollView at its
 * top or bottom, and records the direction in mPullState. onTouchEvent then shifts the header
 * margin on each move and, on release, either enters a refreshing state that calls the matching
 * listener or snaps back to -mHeaderViewHeight. The listener's owner must call
 * onHeaderRefreshComplete or onFooterRefreshComplete to put the margin back at rest.
 */
package com.tellalor.qingcangtu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LinearLayout whose first child is a header hidden above the top by a negative top margin equal
 * to its height. Pulling changes that margin.
 */
public class HeadRefreshView extends LinearLayout
{
    /**
     * mPullState holds PULL_UP_STATE or PULL_DOWN_STATE, while mHeaderState and mFooterState hold
     * PULL_TO_REFRESH, RELEASE_TO_REFRESH or REFRESHING; while either of the latter is REFRESHING,
     * isRefreshViewScroll starts no new pull.
     */
    private static final int PULL_DOWN_STATE = 1;
    private static final int PULL_TO_REFRESH = 2;
    private static final int PULL_UP_STATE = 0;
    private static final int REFRESHING = 4;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final String TAG = "PullToRefreshView";
    /**
     * Content views found by initContentAdapterView; when several children match, the last one of
     * each type is kept, and the AdapterView is checked before the ScrollView.
     */
    private AdapterView<?> mAdapterView;
    private boolean mEnd;
    private ImageView mFooterImageView;
    private ProgressBar mFooterProgressBar;
    private int mFooterState;
    private TextView mFooterTextView;
    private View mFooterView;
    private int mFooterViewHeight;
    private ProgressBar mHeaderProgressBar;
    private int mHeaderState;
    private TextView mHeaderTextView;
    private TextView mHeaderUpdateTextView;
    private View mHeaderView;
    private int mHeaderViewHeight;
    private LayoutInflater mInflater;
    /**
     * Raw screen Y of the previous event, so shifting the header does not move the reference
     * point; set on press in onInterceptTouchEvent and after each move in onTouchEvent.
     */
    private int mLastMotionY;
    public String mLastUpdateTime;
    private boolean mLock;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private int mPullState;
    private ScrollView mScrollView;
    private Context mContext;
    /**
     * Pixels from JPUtils.dip2px(57): a header refresh is armed once no more than this much of the
     * header is still hidden, and the header is held hidden by exactly this much while refreshing.
     */
    private int LOGOHEIGHT;

    public HeadRefreshView(Context context)
    {
        super(context);
        mContext = context;
        // The header is added here, before the XML children are inflated, so it comes before them
        // in the child order.
        init();
    }

    public HeadRefreshView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void addFooterView()
    {
        // Inflated with this view as root but not attached, so the layout's own params are kept
        // for measureView; the footer is appended as the last child.
        this.mFooterView = this.mInflater.inflate(R.layout.list_bottom, this, false);
        this.mFooterImageView = ((ImageView)this.mFooterView.findViewById(R.id.bottom_hide_icon));
        this.mFooterTextView = ((TextView)this.mFooterView.findViewById(R.id.bottom_tipsTextView));
        this.mFooterProgressBar = ((ProgressBar)this.mFooterView.findViewById(R.id.bottom_progressBar));
        // Measured before any layout pass so its height can size the params and the footer-refresh
        // margin of -(header + footer height).
        measureView(this.mFooterView);
        this.mFooterViewHeight = this.mFooterView.getMeasuredHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.mFooterViewHeight);
        this.mFooterProgressBar.setVisibility(View.GONE);
        this.mFooterImageView.setVisibility(View.GONE);
        addView(this.mFooterView, params);
    }

    private void addHeaderView()
    {
        this.mHeaderView = this.mInflater.inflate(R.layout.refresh_head, this, false);
        this.mHeaderTextView = ((TextView)this.mHeaderView.findViewById(R.id.head_tipsTextView));
        this.mHeaderUpdateTextView = ((TextView)this.mHeaderView.findViewById(R.id.head_lastUpdatedTextView));
        this.mHeaderProgressBar = ((ProgressBar)this.mHeaderView.findViewById(R.id.head_progressBar));
        measureView(this.mHeaderView);
        this.mHeaderViewHeight = this.mHeaderView.getMeasuredHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.mHeaderViewHeight);
        // Hides the header just above the top; both refresh-complete methods return the margin to
        // this same resting value.
        params.topMargin = (-this.mHeaderViewHeight);
        addView(this.mHeaderView, params);
        setTimeText();
    }

    /**
     * Adds 45% of the finger travel to the margin and returns the result; the margin stays
     * unchanged when a pull-up moves down while at or above rest, or a pull-down moves up while at
     * or beyond rest. With margin -200 and deltaY 20, f is -191.0 and the margin becomes -191; the
     * int cast truncates toward zero, so -195.5 becomes -195.
     */
    private int changingHeaderViewTopMargin(int deltaY)
    {
        JPLog.i(TAG, "refresh changingHeaderViewTopMargin  deltaY = " + deltaY + " mPullState = " + this.mPullState);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.mHeaderView.getLayoutParams();
        float f = params.topMargin + 0.45F * deltaY;
        if ((deltaY > 0) && (this.mPullState == PULL_UP_STATE) && (Math.abs(params.topMargin) <= this.mHeaderViewHeight))
            return params.topMargin;
        if ((deltaY < 0) && (this.mPullState == PULL_DOWN_STATE) && (Math.abs(params.topMargin) >= this.mHeaderViewHeight))
            return params.topMargin;
        params.topMargin = ((int)f);
        this.mHeaderView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }

    /**
     * The footer is revealed through the header margin: a negative deltaY makes it more negative
     * and shifts the content up. Any pull-up move arms RELEASE_TO_REFRESH; the margin at release
     * decides whether a refresh starts.
     */
    private void footerPrepareToRefresh(int deltaY)
    {
        JPLog.i(TAG, "footerPrepareToRefresh  deltaY = " + deltaY);
        changingHeaderViewTopMargin(deltaY);
        JPLog.i(TAG, "mEnd = " + this.mEnd);
        // After isEnd(), the footer shows the end text and stays in PULL_TO_REFRESH, so it never
        // reaches the release state.
        if (this.mEnd)
        {
            this.mFooterTextView.setText("到最后了...");
            this.mFooterImageView.setVisibility(View.VISIBLE);
            this.mFooterState = PULL_TO_REFRESH;
            return;
        }
        this.mFooterState = RELEASE_TO_REFRESH;
    }

    private void footerRefreshing()
    {
        JPLog.i(TAG, "footerRefreshing ()");
        this.mFooterState = REFRESHING;
        // Shifts the content up by the footer height beyond rest so the footer stays revealed
        // while the listener works.
        setHeaderTopMargin(-(this.mHeaderViewHeight + this.mFooterViewHeight));
        this.mFooterProgressBar.setVisibility(View.VISIBLE);
        this.mFooterImageView.setVisibility(View.VISIBLE);
        this.mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
        if (this.mOnFooterRefreshListener != null)
            this.mOnFooterRefreshListener.onFooterRefresh(this);
    }

    private int getHeaderTopMargin()
    {
        return ((LinearLayout.LayoutParams)this.mHeaderView.getLayoutParams()).topMargin;
    }

    private void headerPrepareToRefresh(int deltaY)
    {
        JPLog.i(TAG, "headerPrepareToRefresh  deltaY = " + deltaY + " mHeaderState = " + this.mHeaderState);
        // newTopMargin reaches 0 once the hidden part of the header is no larger than LOGOHEIGHT.
        // With a 200 px header and LOGOHEIGHT 114, that happens at a margin of -114.
        int newTopMargin = changingHeaderViewTopMargin(deltaY) + LOGOHEIGHT;
        JPLog.i(TAG, "headerPrepareToRefresh  newTopMargin = " + newTopMargin);
        // The release label is set only on the first crossing of the threshold, not on every later
        // move past it.
        if ((newTopMargin >= 0) && (this.mHeaderState != RELEASE_TO_REFRESH))
        {
            this.mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
            this.mHeaderUpdateTextView.setVisibility(View.VISIBLE);
            this.mHeaderState = RELEASE_TO_REFRESH;
            return;
        }
        // Dropping back below the threshold restores the pull label; margins at or below
        // -mHeaderViewHeight - LOGOHEIGHT leave the state as it was.
        if ((newTopMargin < 0) && (newTopMargin > -this.mHeaderViewHeight))
        {
            this.mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
            this.mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void headerRefreshing()
    {
        JPLog.i(TAG, "headerRefreshing ()");
        this.mHeaderState = REFRESHING;
        // The UI switches to the refreshing look before the listener is called; the owner must
        // call onHeaderRefreshComplete to undo it.
        setHeaderTopMargin(-LOGOHEIGHT);
        this.mHeaderProgressBar.setVisibility(View.VISIBLE);
        this.mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
        if (this.mOnHeaderRefreshListener != null)
            this.mOnHeaderRefreshListener.onHeaderRefresh(this);
    }

    private void init()
    {
        this.mInflater = LayoutInflater.from(getContext());
        addHeaderView();
        LOGOHEIGHT = JPUtils.dip2px(mContext,57);
    }

    private void initContentAdapterView()
    {
        // Runs from onFinishInflate before the footer is added, so the count is the header plus
        // the inflated children; with only the header, it throws.
        int childCount = getChildCount();
        if (childCount < 2)
            throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            if ((child instanceof AdapterView))
                this.mAdapterView = ((AdapterView<?>)child);
            if ((child instanceof ScrollView))
                this.mScrollView = ((ScrollView)child);
        }
        if ((this.mAdapterView == null) && (this.mScrollView == null))
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
    }

    /**
     * Decides whether a drag of deltaY (positive downward, measured from the press) should pull
     * the header or footer instead of scrolling the content, and stores the direction in
     * mPullState as a side effect. A deltaY of 0 never starts a pull.
     */
    private boolean isRefreshViewScroll(int deltaY)
    {
        if ((this.mHeaderState == REFRESHING) || (this.mFooterState == REFRESHING))
        {
            return false;
        }
        else if (mAdapterView != null)
        {
            //list
            if (deltaY > 0)
            {
                View firstChild = this.mAdapterView.getChildAt(0);
                if (firstChild == null)
                    return false;
                if ((this.mAdapterView.getFirstVisiblePosition() == 0) && (firstChild.getTop() == 0))
                {
                    this.mPullState = PULL_DOWN_STATE;
                    return true;
                }
                int top = firstChild.getTop();
                int padding = this.mAdapterView.getPaddingTop();
                // Also accepts a first row within 8 px of the list's top padding, e.g. top 20 with
                // padding 16 gives a difference of 4.
                if ((this.mAdapterView.getFirstVisiblePosition() == 0) && (Math.abs(top - padding) <= 8))
                {
                    this.mPullState = PULL_DOWN_STATE;
                    return true;
                }
            }
            else if (deltaY < 0)
            {
                View lastChild = this.mAdapterView.getChildAt(this.mAdapterView.getChildCount() - 1);
                if (lastChild == null)
                    return false;
                // A pull-up needs the final adapter item visible and its bottom within this view's
                // height.
                if ((lastChild.getBottom() <= getHeight()) && (this.mAdapterView.getLastVisiblePosition() == this.mAdapterView.getCount() - 1))
                {
                    this.mPullState = PULL_UP_STATE;
                    return true;
                }
            }
        }
        // Also reached when an AdapterView exists but none of its conditions matched.
        if (this.mScrollView != null)
        {
            //scrollView
            View child = this.mScrollView.getChildAt(0);
            if ((deltaY > 0) && (this.mScrollView.getScrollY() == 0))
            {
                this.mPullState = PULL_DOWN_STATE;
                return true;
            }
            // The bottom counts as reached when the content's measured height fits within this
            // view's height plus the scroll offset, e.g. content 1500, height 1000 and scrollY
            // 500.
            if ((deltaY < 0) && (child.getMeasuredHeight() <= getHeight() + this.mScrollView.getScrollY()))
            {
                this.mPullState = PULL_UP_STATE;
                return true;
            }
        }
        return false;
    }

    private void measureView(View view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Measures before any layout pass. A fixed height is measured EXACTLY; otherwise the
        // height is UNSPECIFIED, so the natural height is reported.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height = params.height;
        int heightSpec;
        if (height > 0)
            heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        else
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Sets the margin absolutely, with neither the damping nor the limits of
     * changingHeaderViewTopMargin.
     */
    private void setHeaderTopMargin(int topMargin)
    {
        JPLog.i(TAG, "setHeaderTopMargin topMargin = " + topMargin);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        this.mHeaderView.setLayoutParams(params);
        invalidate();
    }

    private void setTimeText()
    {
        // The pattern gives month, day, hour and minute in the default locale and time zone, after
        // a fixed label.
        String str = new SimpleDateFormat("MM月dd日  HH:mm").format(new Date());
        this.mHeaderUpdateTextView.setText("最近更新:" + str);
    }

    /**
     * After this, pull-ups show the end text and cannot start a footer refresh until unEnd() is
     * called.
     */
    public void isEnd()
    {
        this.mEnd = true;
    }

    /**
     * While locked, onTouchEvent consumes every event without moving the header or starting a
     * refresh, though onInterceptTouchEvent still takes over pulls.
     */
    public void lock()
    {
        this.mLock = true;
    }

    /**
     * The XML children exist only from this callback on, so the content lookup and the appended
     * footer wait for it.
     */
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initContentAdapterView();
        addFooterView();
    }

    /**
     * Call when a footer refresh finishes: the margin goes back to rest and the footer returns to
     * its pull label.
     */
    public void onFooterRefreshComplete()
    {
        JPLog.i(TAG, "onFooterRefreshComplete()  mHeaderViewHeight = " + this.mHeaderViewHeight);
        setHeaderTopMargin(-this.mHeaderViewHeight);
        this.mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
        this.mFooterProgressBar.setVisibility(View.GONE);
        this.mFooterImageView.setVisibility(View.GONE);
        this.mFooterState = PULL_TO_REFRESH;
    }

    public void onHeaderRefreshComplete()
    {
        JPLog.i(TAG, "onHeaderRefreshComplete  ");
        setHeaderTopMargin(-this.mHeaderViewHeight);
        this.mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
        this.mHeaderProgressBar.setVisibility(View.GONE);
        this.mHeaderState = PULL_TO_REFRESH;
        setTimeText();
    }

    public void onHeaderRefreshComplete(CharSequence lastUpdated)
    {
        setLastUpdated(lastUpdated);
        onHeaderRefreshComplete();
    }

    /**
     * The press stores the raw Y and is never intercepted; a move is taken over when
     * isRefreshViewScroll accepts the travel since the press, and later events then go to
     * onTouchEvent.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        int y = (int)ev.getRawY();
        switch (ev.getAction())
        {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                this.mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - this.mLastMotionY;
                if (isRefreshViewScroll(deltaY))
                    return true;
                break;
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.mLock)
            return true;
        int y = (int)event.getRawY();
        switch (event.getAction())
        {
            default:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, the direction recorded by isRefreshViewScroll picks the
                // outcome. For a footer refresh with a 200 px header and a 100 px footer, the
                // margin must be -300 or lower.
                int topMargin = getHeaderTopMargin();
                // A pull-down triggers a refresh once the header shows the release label (hidden by
                // no more than LOGOHEIGHT); otherwise it snaps back.
                if (mPullState == PULL_DOWN_STATE)
                {
                    if (topMargin >= -LOGOHEIGHT)
                        headerRefreshing();
                    else
                        setHeaderTopMargin(-this.mHeaderViewHeight);
                }
                else if (mPullState == PULL_UP_STATE)
                    // At the end the footer never reaches the release state, so it only snaps back.
                    if (Math.abs(topMargin) >= this.mHeaderViewHeight + this.mFooterViewHeight && this.mFooterState == RELEASE_TO_REFRESH)
                        footerRefreshing();
                    else
                        setHeaderTopMargin(-this.mHeaderViewHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                // Here deltaY is the travel since the previous event, because mLastMotionY is
                // reset after each move, so the margin changes step by step.
                int deltaY = y - this.mLastMotionY;
                if (mPullState == PULL_DOWN_STATE)
                    headerPrepareToRefresh(deltaY);
                else if (mPullState == PULL_UP_STATE)
                    footerPrepareToRefresh(deltaY);
                this.mLastMotionY = y;
                break;
        }
        // Each event still goes through LinearLayout's own touch handling, whose result is
        // returned.
        return super.onTouchEvent(event);
    }

    /**
     * A null text hides the last-updated line, and any other text shows it.
     */
    public void setLastUpdated(CharSequence lastUpdated)
    {
        if (lastUpdated != null)
        {
            this.mHeaderUpdateTextView.setVisibility(View.VISIBLE);
            this.mHeaderUpdateTextView.setText(lastUpdated);
            return;
        }
        this.mHeaderUpdateTextView.setVisibility(View.GONE);
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener)
    {
        this.mOnFooterRefreshListener = listener;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener)
    {
        this.mOnHeaderRefreshListener = listener;
    }

    public void unEnd()
    {
        this.mEnd = false;
    }

    public void unlock()
    {
        this.mLock = false;
    }

    public interface OnFooterRefreshListener
    {
        public void onFooterRefresh(HeadRefreshView view);
    }

    public interface OnHeaderRefreshListener
    {
        public void onHeaderRefresh(HeadRefreshView view);
    }
}
