/*
 * Builds a clickable vertical button with an icon above a text label from an inflated child
 * layout. Every constructor goes through initLayout, which finds the two children, sets
 * orientation and centering, and reads text and icon from XML attributes when any are given.
 * Without attributes, from the code-only constructor, both keep the inflated layout's content
 * until setBottomText changes the label.
 */
package tj.tcell.client.android.phone.common.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StyleableIds;

public class TopDownPseudoToggleButton extends LinearLayout {

    private TextView label;
    private ImageView icon;

    public TopDownPseudoToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initLayout(context, attrs);
    }

    public TopDownPseudoToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout(context, attrs);
    }

    public TopDownPseudoToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout(context, attrs);
    }

    public TopDownPseudoToggleButton(Context context) {
        super(context);

        initLayout(context, null);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        // Passing true attaches the inflated views to this layout so the lookups below find them.
        LayoutInflater.from(context).inflate(LayoutIds.topDownToggleButton, this, true);

        label = (TextView) findViewById(ViewIds.label);
        icon = (ImageView) findViewById(ViewIds.icon);

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setClickable(true);

        if (attrs != null) {
            // The constructors' defStyleAttr and defStyleRes are not passed on, so values come
            // only from the XML tag and any style it names.
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                    StyleableIds.topDownToggleStyleable, 0, 0);

            try {
                CharSequence labelString = array.getText(StyleableIds.textAttr);
                // A missing text attribute gives null, which TextView shows as empty text.
                label.setText(labelString);

                Drawable drawable = array.getDrawable(StyleableIds.iconAttr);
                // A missing icon attribute gives null, which clears any image from the inflated
                // layout.
                icon.setImageDrawable(drawable);
            } finally {
                // Recycling in finally returns the TypedArray even if one of the setters throws.
                array.recycle();
            }
        }
    }

    public void setBottomText(int id) {
        // id must name a string resource; getString throws Resources.NotFoundException for
        // anything else.
        String text = getContext().getString(id);
        label.setText(text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Sets clickable again once inflation from XML has finished.
        setClickable(true);
    }
}
