/*
 * Composite button that inflates a text-and-icon layout into itself and hands clicks on its text
 * or icon to a pluggable action. setAction stores the action and fills the label and image from
 * the resource ids it returns. onClick runs that action only for views whose id matches the text
 * or icon.
 */
package com.mivavan.clockwiget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.clockwiget.R;

public class NewButton extends LinearLayout implements View.OnClickListener {

    private LinearLayout mLayout;
    private TextView mText;
    private ImageView mIcon;

    private NAction mAction;

    public NewButton(Context context) {
        this(context, null);
    }

    public NewButton(Context context, AttributeSet aSet) {
        super(context, aSet);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children to this view, so the returned
        // view is this LinearLayout itself.
        mLayout = (LinearLayout) inflater.inflate(R.layout.new_button_layout, this);
        mLayout.setOnClickListener(this);
        mText = (TextView) mLayout.findViewById(R.id.tvText);
        mText.setOnClickListener(this);
        mIcon = (ImageView) mLayout.findViewById(R.id.ivIcon);
        mIcon.setOnClickListener(this);
    }

    public void setAction(NAction action) {
        mAction = action;
        mText.setText(action.getTextString());
        mIcon.setImageResource(action.getDrawable());
    }

    /**
     * getDrawable and getTextString must return valid resource ids, because setAction passes them
     * straight to the image and text views.
     */
    public interface NAction {
        public int getDrawable();

        public int getTextString();

        public void perform();
    }

    @Override
    public void onClick(View v) {
        // A click on the outer layout matches no case unless its id equals one of these, and with
        // no action set a click does nothing.
        switch (v.getId()) {
            case R.id.tvText:
            case R.id.ivIcon:
                if (mAction != null) {
                    mAction.perform();
                }
                break;
        }
    }
}
