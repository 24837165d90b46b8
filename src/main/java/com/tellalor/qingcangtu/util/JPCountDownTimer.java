/*
 * Shows a live countdown as "剩余时间:" followed by two-digit days, hours, minutes and seconds, with
 * the digits coloured by R.color.down_count_digit. Each tick and the finish first compare the
 * TextView's Integer tag with the position given at construction and do nothing on a mismatch, so
 * a view now showing another position is left alone. The two-argument constructor leaves the
 * context and view null, and onTick and onFinish use both.
 */
package com.tellalor.qingcangtu.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tellalor.qingcangtu.ui.R;

public class JPCountDownTimer extends CountDownTimer {

    private Context mContext;

    private TextView text;

    /**
     * Stays -1 unless a position is passed, and in that case the view's tag must also be -1 for
     * ticks to draw.
     */
    private int position = -1;

    public JPCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public JPCountDownTimer(Context context, long millisInFuture,
                            long countDownInterval, TextView text) {
        super(millisInFuture, countDownInterval);
        this.mContext = context;
        this.text = text;
    }

    public JPCountDownTimer(Context context, long millisInFuture,
                            long countDownInterval, TextView text, int position) {
        super(millisInFuture, countDownInterval);
        this.mContext = context;
        this.text = text;
        this.position = position;
    }

    /**
     * Left-pads single characters with 0: 5 → "05", 12 → "12", 123 → "123".
     */
    private String add(long value) {
        String num = String.valueOf(value);
        if (num.length() <= 1) {
            num = 0 + num;
        }
        return num;

    }

    @Override
    public void onFinish() {
        // Hides the view only while it still shows this timer's position, as onTick checks.
        if ((Integer) text.getTag() == position) {
            text.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onTick(long millisUntilFinished) {
        int position = (Integer) text.getTag();
        if (position == this.position) {
            int minutes = 60 * 1000;
            int hours = 60 * minutes;
            int days = 24 * hours;

            // Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as
            // "01天01时01分01秒". The int unit constants are widened to long when multiplied by these
            // long counts.
            long day = millisUntilFinished / (days);
            long hour = (millisUntilFinished - days * day) / (hours);
            long minute = (millisUntilFinished - days * day - hours * hour)
                    / (minutes);
            long second = (millisUntilFinished - days * day - hours * hour - minutes
                    * minute) / 1000;

            String finalTime = "剩余时间:" + add(day) + "天" + add(hour) + "时"
                    + add(minute) + "分" + add(second) + "秒";

            // The prefix is five characters, so the digits start at index 5. Each span covers one
            // number, and each start skips the previous number plus its one-character unit. With
            // "01" in every field the spans are [5,7), [8,10), [11,13) and [14,16).
            int location = 5;
            int end1 = location + add(day).length();
            int end2 = end1 + 1 + add(hour).length();
            int end3 = end2 + 1 + add(minute).length();
            int end4 = end3 + 1 + add(second).length();
            SpannableStringBuilder style = new SpannableStringBuilder(finalTime);
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.down_count_digit)), location, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.down_count_digit)), location += add(day).length() + 1, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.down_count_digit)), location += add(hour).length() + 1, end3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.down_count_digit)), location += add(minute).length() + 1, end4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            text.setText(style);
        }
    }

}
