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
 * to its height. Pulling changes that margin. mHeaderState/mFooterState: 2 pull, 3 release, 4
 * refreshing. mPullState: 1 pulling down, 0 pulling up.
 */
public class HeadRefreshView extends LinearLayout
{
    private static final int PULL_DOWN_STATE = 1;
    private static final int PULL_TO_REFRESH = 2;
    private static final int PULL_UP_STATE = 0;
    private static final int REFRESHING = 4;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final String TAG = "PullToRefreshView";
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
    private int mLastMotionY;
    public String mLastUpdateTime;
    private boolean mLock;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private int mPullState;
    private ScrollView mScrollView;
    private Context mContext;
    /**
     * LOGOHEIGHT is 57dp in pixels. The header may stay hidden by this much and still count as
     * pulled far enough.
     */
    private int LOGOHEIGHT;

    public HeadRefreshView(Context paramContext)
    {
        super(paramContext);
        mContext = paramContext;
        init();
    }

    public HeadRefreshView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        mContext = paramContext;
        init();
    }

    private void addFooterView()
    {
        this.mFooterView = this.mInflater.inflate(R.layout.list_bottom, this, false);
        this.mFooterImageView = ((ImageView)this.mFooterView.findViewById(R.id.bottom_hide_icon));
        this.mFooterTextView = ((TextView)this.mFooterView.findViewById(R.id.bottom_tipsTextView));
        this.mFooterProgressBar = ((ProgressBar)this.mFooterView.findViewById(R.id.bottom_progressBar));
        measureView(this.mFooterView);
        this.mFooterViewHeight = this.mFooterView.getMeasuredHeight();
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, this.mFooterViewHeight);
        this.mFooterProgressBar.setVisibility(8);
        this.mFooterImageView.setVisibility(8);
        addView(this.mFooterView, localLayoutParams);
    }

    private void addHeaderView()
    {
        this.mHeaderView = this.mInflater.inflate(R.layout.refresh_head, this, false);
        this.mHeaderTextView = ((TextView)this.mHeaderView.findViewById(R.id.head_tipsTextView));
        this.mHeaderUpdateTextView = ((TextView)this.mHeaderView.findViewById(R.id.head_lastUpdatedTextView));
        this.mHeaderProgressBar = ((ProgressBar)this.mHeaderView.findViewById(R.id.head_progressBar));
        measureView(this.mHeaderView);
        this.mHeaderViewHeight = this.mHeaderView.getMeasuredHeight();
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, this.mHeaderViewHeight);
        // A negative margin of the full height keeps the header just above the visible area at
        // rest.
        localLayoutParams.topMargin = (-this.mHeaderViewHeight);
        addView(this.mHeaderView, localLayoutParams);
        setTimeText();
    }

    private int changingHeaderViewTopMargin(int deltaY)
    {
        int i = deltaY;
        JPLog.i("PullToRefreshView", "refresh changingHeaderViewTopMargin  deltaY = " + deltaY + " mPullState = " + this.mPullState);

        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.mHeaderView.getLayoutParams();
        // Damping: the margin follows 45% of the finger. From -100 a 5 px move gives -97.75,
        // truncated to -97.
        float f = localLayoutParams.topMargin + 0.45F * deltaY;
        // In pull-up mode a downward move stops once the margin is back at -height or higher, so
        // the header never comes out.
        if ((i > 0) && (this.mPullState == 0) && (Math.abs(localLayoutParams.topMargin) <= this.mHeaderViewHeight))
            return localLayoutParams.topMargin;
        // In pull-down mode an upward move stops at -height, so the header cannot go past its
        // hidden position.
        if ((i < 0) && (this.mPullState == 1) && (Math.abs(localLayoutParams.topMargin) >= this.mHeaderViewHeight))
            return localLayoutParams.topMargin;
        localLayoutParams.topMargin = ((int)f);
        this.mHeaderView.setLayoutParams(localLayoutParams);
        invalidate();
        return localLayoutParams.topMargin;
    }

    private void footerPrepareToRefresh(int paramInt)
    {
        JPLog.i("PullToRefreshView", "footerPrepareToRefresh  deltaY = " + paramInt);
        // The footer is revealed by moving the header's margin further negative, which pushes all
        // content up.
        changingHeaderViewTopMargin(paramInt);
        JPLog.i("PullToRefreshView", "mEnd = " + this.mEnd);
        // After isEnd(), the footer shows the end text and stays in state 2, so it never reaches
        // the release state.
        if (this.mEnd)
        {
            this.mFooterTextView.setText("到最后了...");
            this.mFooterImageView.setVisibility(0);
            this.mFooterState = 2;
            return;
        }
        this.mFooterState = 3;
    }

    private void footerRefreshing()
    {
        JPLog.i("PullToRefreshView", "footerRefreshing ()");
        this.mFooterState = 4;
        // With a 60 px header and a 50 px footer the margin is -110, which puts the footer fully
        // on screen.
        int i = -(this.mHeaderViewHeight + this.mFooterViewHeight);
        setHeaderTopMargin(i);
        this.mFooterProgressBar.setVisibility(0);
        this.mFooterImageView.setVisibility(0);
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
        int i = deltaY;
        JPLog.i("PullToRefreshView", "headerPrepareToRefresh  deltaY = " + i + " mHeaderState = " + this.mHeaderState);
        // j reaches 0 once the hidden part of the header is no larger than LOGOHEIGHT. With a 200
        // px header and LOGOHEIGHT 114, that happens at a margin of -114.
        int j = changingHeaderViewTopMargin(i) + LOGOHEIGHT;
        JPLog.i("PullToRefreshView", "headerPrepareToRefresh  newTopMargin = " + j);
        // The state check sets the release text only once per pull.
        if ((j >= 0) && (this.mHeaderState != 3))
        {
            this.mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
            this.mHeaderUpdateTextView.setVisibility(0);
            this.mHeaderState = 3;
            return;
        }
        if ((j < 0) && (j > -this.mHeaderViewHeight))
        {
            this.mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
            this.mHeaderState = 2;
        }
    }

    private void headerRefreshing()
    {
        JPLog.i("PullToRefreshView", "headerRefreshing ()");
        this.mHeaderState = 4;
        // While refreshing, the header stays hidden by LOGOHEIGHT instead of showing fully.
        setHeaderTopMargin(-LOGOHEIGHT);
        this.mHeaderProgressBar.setVisibility(0);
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
        int i = getChildCount();
        // init has already added the header, so at least one inflated content child is required
        // besides it.
        if (i < 2)
            throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        for (int j = 0; j < i; j++)
        {
            View localView = getChildAt(j);
            // If several children match, the last one is used.
            if ((localView instanceof AdapterView))
                this.mAdapterView = ((AdapterView<?>)localView);
            if ((localView instanceof ScrollView))
                this.mScrollView = ((ScrollView)localView);
        }
        if ((this.mAdapterView == null) && (this.mScrollView == null))
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
    }

    private boolean isRefreshViewScroll(int deltaY)
    {
        // No new pull starts while either end is refreshing.
        if ((this.mHeaderState == 4) || (this.mFooterState == 4))
        {
            return false;
        }
        else if (mAdapterView != null)
        {
            //list
            if (deltaY > 0)
            {
                View localView2 = this.mAdapterView.getChildAt(0);
                // An empty list cannot be pulled.
                if (localView2 == null)
                    return false;
                if ((this.mAdapterView.getFirstVisiblePosition() == 0) && (localView2.getTop() == 0))
                {
                    this.mPullState = 1;
                    return true;
                }
                int i = localView2.getTop();
                int j = this.mAdapterView.getPaddingTop();
                // Allows up to 8 px between the first row and the list's top padding.
                if ((this.mAdapterView.getFirstVisiblePosition() == 0) && (Math.abs(i - j) <= 8))
                {
                    this.mPullState = 1;
                    return true;
                }
            }
            else if (deltaY < 0)
            {
                View localView1 = this.mAdapterView.getChildAt(-1 + this.mAdapterView.getChildCount());
                if (localView1 == null)
                    return false;
                // Pull-up requires the last item to be visible and the last row's bottom to be
                // inside this view's height.
                if ((localView1.getBottom() <= getHeight()) && (this.mAdapterView.getLastVisiblePosition() == -1 + this.mAdapterView.getCount()))
                {
                    this.mPullState = 0;
                    return true;
                }
            }
        }
        if (this.mScrollView != null)
        {
            //scrollView
            View localView = this.mScrollView.getChildAt(0);
            if ((deltaY > 0) && (this.mScrollView.getScrollY() == 0))
            {
                this.mPullState = 1;
                return true;
            }
            // The bottom is reached when content height is no more than this view's height plus
            // the scroll offset.
            if ((deltaY < 0) && (localView.getMeasuredHeight() <= getHeight() + this.mScrollView.getScrollY()))
            {
                this.mPullState = 0;
                return true;
            }
        }
        return false;
    }

    private void measureView(View view)
    {
        ViewGroup.LayoutParams localLayoutParams = view.getLayoutParams();
        if (localLayoutParams == null)
            localLayoutParams = new ViewGroup.LayoutParams(-1, -2);
        // Measures before any layout pass. A fixed height is measured EXACTLY (1073741824);
        // otherwise the height is UNSPECIFIED, so the natural height is reported.
        int i = ViewGroup.getChildMeasureSpec(0, 0, localLayoutParams.width);
        int j = localLayoutParams.height;
        int k;
        if (j > 0)
            k = View.MeasureSpec.makeMeasureSpec(j, 1073741824);
        else
            k = View.MeasureSpec.makeMeasureSpec(0, 0);
        view.measure(i, k);
    }

    private void setHeaderTopMargin(int paramInt)
    {
        JPLog.i("PullToRefreshView", "setHeaderTopMargin topMargin = " + paramInt);
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.mHeaderView.getLayoutParams();
        localLayoutParams.topMargin = paramInt;
        this.mHeaderView.setLayoutParams(localLayoutParams);
        invalidate();
    }

    private void setTimeText()
    {
        String str = new SimpleDateFormat("MM月dd日  HH:mm").format(new Date());
        this.mHeaderUpdateTextView.setText("最近更新:" + str);
    }

    public void isEnd()
    {
        // Read by footerPrepareToRefresh; cleared again by unEnd().
        this.mEnd = true;
    }

    public void lock()
    {
        this.mLock = true;
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initContentAdapterView();
        addFooterView();
    }

    public void onFooterRefreshComplete()
    {
        JPLog.i("PullToRefreshView", "onFooterRefreshComplete()  mHeaderViewHeight = " + this.mHeaderViewHeight);
        // Both completions restore the resting margin of -header height.
        setHeaderTopMargin(-this.mHeaderViewHeight);
        this.mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
        this.mFooterProgressBar.setVisibility(8);
        this.mFooterImageView.setVisibility(8);
        this.mFooterState = 2;
    }

    public void onHeaderRefreshComplete()
    {
        JPLog.i("PullToRefreshView", "onHeaderRefreshComplete  ");
        setHeaderTopMargin(-this.mHeaderViewHeight);
        this.mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
        this.mHeaderProgressBar.setVisibility(8);
        this.mHeaderState = 2;
        setTimeText();
    }

    public void onHeaderRefreshComplete(CharSequence paramCharSequence)
    {
        // A null text hides the update line.
        setLastUpdated(paramCharSequence);
        onHeaderRefreshComplete();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Raw screen Y is used because moving the header margin shifts this view's content under
        // the finger.
        int i = (int)ev.getRawY();
        switch (ev.getAction())
        {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                this.mLastMotionY = i;
                break;
            case MotionEvent.ACTION_MOVE:
                int j = i - this.mLastMotionY;
                // Takes the gesture from the content only when the content is at the edge being
                // pulled.
                if (isRefreshViewScroll(j))
                    return true;
                break;
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        boolean bool = true;
        // While locked every event is consumed and no pull or refresh happens.
        if (this.mLock)
            return bool;
        int i = (int)event.getRawY();
        switch (event.getAction())
        {
            default:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int j = getHeaderTopMargin();
                // A pull-down triggers a refresh once the header shows the release label (hidden by
                // no more than LOGOHEIGHT); otherwise it snaps back.
                if (mPullState == 1)
                {
                    if (j >= -LOGOHEIGHT)
                        headerRefreshing();
                    else
                        setHeaderTopMargin(-this.mHeaderViewHeight);
                }
                else if (mPullState == 0)
                    // At the end the footer never reaches the release state, so it only snaps back.
                    if (Math.abs(j) >= this.mHeaderViewHeight + this.mFooterViewHeight && this.mFooterState == RELEASE_TO_REFRESH)
                        footerRefreshing();
                    else
                        setHeaderTopMargin(-this.mHeaderViewHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                int k = i - this.mLastMotionY;
                if (mPullState == 1)
                    headerPrepareToRefresh(k);
                else if (mPullState == 0)
                    footerPrepareToRefresh(k);
                // The reference point advances on every move, so each delta is incremental.
                this.mLastMotionY = i;
                break;
        }
        bool = super.onTouchEvent(event);
        return bool;
    }

    public void setLastUpdated(CharSequence paramCharSequence)
    {
        if (paramCharSequence != null)
        {
            this.mHeaderUpdateTextView.setVisibility(0);
            this.mHeaderUpdateTextView.setText(paramCharSequence);
            return;
        }
        this.mHeaderUpdateTextView.setVisibility(8);
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener paramOnFooterRefreshListener)
    {
        this.mOnFooterRefreshListener = paramOnFooterRefreshListener;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener paramOnHeaderRefreshListener)
    {
        this.mOnHeaderRefreshListener = paramOnHeaderRefreshListener;
    }

    public void unEnd()
    {
        this.mEnd = false;
    }

    public void unlock()
    {
        this.mLock = false;
    }

    public static abstract interface OnFooterRefreshListener
    {
        public abstract void onFooterRefresh(HeadRefreshView paramPullToRefreshView);
    }

    public static abstract interface OnHeaderRefreshListener
    {
        public abstract void onHeaderRefresh(HeadRefreshView paramPullToRefreshView);
    }
}
