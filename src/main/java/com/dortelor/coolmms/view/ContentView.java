/*
 * Renders a KeyWordItem as a collapsible vertical block: a header with the title and an arrow, a
 * preview of the message text, an optional hint and a ForwardView. Building the block parses the
 * item's keyword markup and writes the text and the '&'-joined image names back into the item, and
 * ActionView's share action reads both. setExpanded toggles children by their Boolean tags, and
 * the hint by its text.
 */
package com.dortelor.coolmms.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.Utils;

public class ContentView extends LinearLayout {
    private Context m_Context;

    public ContentView(Context context, Handler handler) {
        super(context);
        m_Context = context;

    }

    /**
     * Builds the content at once; the two-argument constructor leaves the view empty until setText
     * is called.
     */
    public ContentView(Context context, KeyWordItem item, Handler handler) {
        this(context, handler);
        setText(item);
    }

    /**
     * Pressed and enabled gives red, focused gives black, and anything else gives blue. The first
     * matching set wins and the empty set matches any state, so it must stay last.
     */
    private ColorStateList getColor() {
        int[][] states = new int[][]{View.PRESSED_ENABLED_STATE_SET, View.FOCUSED_STATE_SET, View.EMPTY_STATE_SET,};

        int[] colors = new int[]{Color.RED, Color.BLACK, Color.BLUE};

        return new ColorStateList(states, colors);
    }

    /**
     * setExpanded runs last because it only visits children that already exist.
     */
    public void setText(KeyWordItem item) {
        setOrientation(LinearLayout.VERTICAL);
        setDetail(item);
        setExpanded(false);

    }

    private void setDetail(KeyWordItem item) {
        // Clearing the views and both item fields first stops repeated calls from stacking views
        // or appending to old text. A null or empty keyword leaves the view empty and both fields
        // empty.
        this.removeAllViews();

        String content = item.getKeyWord();
        item.setSmsContent("");
        item.setImgFileNames("");
        if (content == null || content.length()<=0) {
            return;
        }

        String msg = content;

        // begin is a regex with escaped brackets, for split; end is a plain string, for indexOf.
        String begin = "\\[IMG\\]";
        String end = "[/IMG]";
        int content_text_color = 0xff4a4d4a;

        RelativeLayout m_Attach = new RelativeLayout(m_Context);
        m_Attach.setId(Utils.getSeq());
        m_Attach.setTag(false);
        m_Attach.setPadding(0, (int) (InitBean.displayWidth * 0.02), 5, 5);

        TextView m_tvTitle = new TextView(m_Context);
        m_tvTitle.setText(item.getTitle());
        m_tvTitle.setTextColor(getColor());
        m_tvTitle.setTag(false);
        m_tvTitle.setTextSize(16);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_Attach.addView(m_tvTitle, rp);

        ImageView m_ivForward = new ImageView(m_Context);
        m_ivForward.setId(Utils.getSeq());
        m_ivForward.setImageResource(R.drawable.detail_arrow);
        RelativeLayout.LayoutParams forwardparams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forwardparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        m_Attach.addView(m_ivForward, forwardparams);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(m_Attach, lp);

        // Example: 'Hi[IMG]a.jpg[/IMG]there' splits into 'Hi' and 'a.jpg[/IMG]there', giving SMS
        // text 'Hithere', image names 'a.jpg&' and step 2. A leading [IMG] yields an empty first
        // piece, which is skipped.
        String[] strs = msg.split(begin);

        int startIndex;
        int step = 0;
        for (int i = 0; i < strs.length; i++) {
            startIndex = strs[i].indexOf(end);
            if (startIndex < 0) {
                String text = strs[i];

                if (text == null || text.length()<=0)
                    continue;
                TextView m_Content = new TextView(m_Context);
                m_Content.setTag(false);
                m_Content.setTextColor(content_text_color);
                m_Content.setLineSpacing(1, 1.2f);

                m_Content.setText(text.trim());
                // Trimmed text pieces are joined without a separator, and step counts the
                // non-empty ones.
                item.setSmsContent(item.getSmsContent() + text.trim());
                m_Content.setTextSize(17);
                step++;
            } else {
                String text = strs[i].substring(startIndex + end.length())
                        .trim();
                // The image name is stored even when no text follows it, because the empty check
                // comes after.
                item.setImgFileNames(item.getImgFileNames()
                        + strs[i].substring(0, startIndex).trim() + "&");
                if (text == null || text.length()<=0) {
                    continue;
                }
                TextView m_Content = new TextView(m_Context);
                m_Content.setTag(false);
                m_Content.setTextColor(content_text_color);
                m_Content.setLineSpacing(1, 1.2f);

                m_Content.setText(text.trim());
                item.setSmsContent(item.getSmsContent() + text.trim());
                m_Content.setTextSize(17);
                step++;
            }

        }
        TextView m_Content = new TextView(m_Context);
        m_Content.setTag(false);
        m_Content.setTextColor(content_text_color);
        m_Content.setLineSpacing(1, 1.2f);
        // Example: 45 characters of text show as the first 30 plus '...'; no text at all shows
        // just '...'.
        String smsContent = item.getSmsContent();
        // preview of at most 30 characters
        m_Content.setText(smsContent.substring(0, Math.min(30, smsContent.length())) + "...");
        m_Content.setTextSize(17);
        LinearLayout.LayoutParams content_lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        addView(m_Content, content_lp);

        // The hint appears only when no piece held text, such as a keyword made only of images.
        if (step < 1) {
            TextView m_ContentHint = new TextView(m_Context);
            m_ContentHint.setTag(false);
            m_ContentHint.setTextColor(content_text_color);
            m_ContentHint.setLineSpacing(1, 1.2f);
            m_ContentHint.setText("点击此处可展开内容");
            addView(m_ContentHint, content_lp);
        }

        ForwardView forward = new ForwardView(m_Context, item);
        forward.setTag(false);
        forward.setPadding(0, 0, 0, 0);
        forwardparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(forward, forwardparams);
    }

    /**
     * Children with a null tag are skipped, and a true tag makes a view follow expanded. The hint,
     * matched by its exact text, shows only while collapsed, so the text checked here must match
     * the one set in setDetail.
     */
    public void setExpanded(boolean expanded) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View v = this.getChildAt(i);

            Object tag = v.getTag();

            if (tag != null) {
                Boolean bExpanded = (Boolean) tag;
                if (bExpanded) {
                    v.setVisibility(expanded ? View.VISIBLE : View.GONE);
                }

                if (v instanceof TextView) {
                    TextView t = (TextView) v;
                    if (t.getText().toString().equals("点击此处可展开内容")) {
                        t.setVisibility(expanded ? View.GONE : View.VISIBLE);
                    }
                }
            }
        }
    }
}
