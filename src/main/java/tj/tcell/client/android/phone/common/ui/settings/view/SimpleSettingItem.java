/*
 * Defines a settings row with a title, a right-hand label, an icon and a progress bar. The title
 * can come from a custom XML attribute. Its resource id and the right label's resource id are
 * kept, so resetLabels can reload both strings from resources. setLoadingState swaps the icon and
 * the progress bar in the same spot.
 */
package tj.tcell.client.android.phone.common.ui.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.LayoutIds;
import unnamed.StyleableIds;
import unnamed.ViewIds;

public class SimpleSettingItem
  extends RelativeLayout
{
  private TextView titleView;
  private TextView rightLabelView;
  private ImageView iconView;
  private ProgressBar progressBar;
  /**
   * Resource ids of the current texts. -1 means the text was not set from a resource, and
   * resetLabels then leaves it alone.
   */
  private int titleResId = -1;
  private int rightLabelResId = -1;
  
  public SimpleSettingItem(Context paramContext)
  {
    super(paramContext);
    initView(paramContext, null);
  }
  
  public SimpleSettingItem(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initView(paramContext, paramAttributeSet);
  }
  
  public SimpleSettingItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initView(paramContext, paramAttributeSet);
  }
  
  public SimpleSettingItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2)
  {
    super(paramContext, paramAttributeSet, paramInt1, paramInt2);
    initView(paramContext, paramAttributeSet);
  }
  
  private void initView(Context paramContext, AttributeSet paramAttributeSet)
  {
    LayoutInflater.from(paramContext).inflate(LayoutIds.simpleSettingItem, this, true);
    this.titleView = ((TextView)findViewById(ViewIds.title));
    this.rightLabelView = ((TextView)findViewById(ViewIds.rightLabel));
    this.iconView = ((ImageView)findViewById(ViewIds.icon));
    this.progressBar = ((ProgressBar)findViewById(ViewIds.progressBar));
    // Marks the right label as selected. A TextView only runs a marquee while it is selected, if
    // its layout asks for one.
    this.rightLabelView.setSelected(true);
    if (paramAttributeSet != null)
    {
      // Runs only when the view is inflated from XML. Rows built in code get no title and keep
      // titleResId at -1.
      TypedArray localTypedArray = paramContext.getTheme().obtainStyledAttributes(paramAttributeSet, StyleableIds.simpleSettingItem, 0, 0);
      try
      {
        this.titleResId = localTypedArray.getResourceId(StyleableIds.simpleSettingItemTitle, -1);
        CharSequence localCharSequence = localTypedArray.getText(StyleableIds.simpleSettingItemTitle);
        this.titleView.setText(localCharSequence);
        // The finally block still recycles the TypedArray after this return, which the framework
        // requires before the array can be reused.
        return;
      }
      finally
      {
        localTypedArray.recycle();
      }
    }
  }
  
  public ImageView getIconView()
  {
    return this.iconView;
  }
  
  public TextView getLabelView()
  {
    return this.titleView;
  }
  
  public TextView getRightLabelView()
  {
    return this.rightLabelView;
  }
  
  /**
   * Hides with INVISIBLE (4) rather than GONE, so the icon and progress bar keep their space and
   * the row does not shift when loading starts or ends.
   */
  public void setLoadingState(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      this.iconView.setVisibility(4);
      this.progressBar.setVisibility(0);
      return;
    }
    this.iconView.setVisibility(0);
    this.progressBar.setVisibility(4);
  }
  
  public void setRightLabelTextResource(int paramInt)
  {
    this.rightLabelResId = paramInt;
    this.rightLabelView.setText(paramInt);
  }
  
  public void setRightLabelText(String paramString)
  {
    // Clears the resource id so a later resetLabels keeps literal text. For example,
    // setRightLabelTextResource(r) followed by setRightLabelText("5") leaves "5" after
    // resetLabels, not r's string.
    this.rightLabelResId = -1;
    this.rightLabelView.setText(paramString);
  }
  
  /**
   * Reloads only the texts that came from resource ids. Literal right-label text and a row with no
   * XML title are left unchanged.
   */
  public void resetLabels()
  {
    if (this.titleResId != -1) {
      this.titleView.setText(this.titleResId);
    }
    if (this.rightLabelResId != -1) {
      this.rightLabelView.setText(this.rightLabelResId);
    }
  }
}
