/*
 * Defines a settings row with a label and a check box, built from an inflated layout. The label
 * text can come from a custom XML attribute, whose resource id is kept for resetLabel and gates
 * setLabelTextSize. setEnabled applies the flag to both children and switches the label between a
 * fixed disabled color and a themed resource color. Callers reach the check box directly through
 * getCheckBox to read or set its state.
 */
package tj.tcell.client.android.phone.common.ui.settings.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ColorRes;
import unnamed.LayoutIds;
import unnamed.StyleableIds;
import unnamed.ViewIds;

public class ToggleableSettingItem
  extends LinearLayout
{
  private LinearLayout checkContainer;
  private TextView labelView;
  private CheckBox checkBox;
  /**
   * Resource id of the label from XML. -1 means no resource, for example when the row was built in
   * code.
   */
  private int labelResId = -1;
  private boolean enabled = true;
  
  public ToggleableSettingItem(Context paramContext)
  {
    super(paramContext);
    initView(paramContext, null);
  }
  
  public ToggleableSettingItem(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initView(paramContext, paramAttributeSet);
  }
  
  public ToggleableSettingItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initView(paramContext, paramAttributeSet);
  }
  
  public ToggleableSettingItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2)
  {
    super(paramContext, paramAttributeSet, paramInt1, paramInt2);
    initView(paramContext, paramAttributeSet);
  }
  
  private void initView(Context paramContext, AttributeSet paramAttributeSet)
  {
    LayoutInflater.from(paramContext).inflate(LayoutIds.toggleableSettingItem, this, true);
    this.labelView = ((TextView)findViewById(ViewIds.title));
    this.checkBox = ((CheckBox)findViewById(ViewIds.checkBox));
    this.checkContainer = ((LinearLayout)findViewById(ViewIds.checkContainer));
    if (paramAttributeSet != null)
    {
      // Runs only for XML inflation. The TypedArray is recycled in finally, even though the try
      // block returns.
      TypedArray localTypedArray = paramContext.getTheme().obtainStyledAttributes(paramAttributeSet, StyleableIds.toggleableSettingItem, 0, 0);
      try
      {
        this.labelResId = localTypedArray.getResourceId(StyleableIds.toggleableSettingItemTitle, -1);
        CharSequence localCharSequence = localTypedArray.getText(StyleableIds.toggleableSettingItemTitle);
        this.labelView.setText(localCharSequence);
        return;
      }
      finally
      {
        localTypedArray.recycle();
      }
    }
  }
  
  public void resetLabel()
  {
    if (this.labelResId != -1) {
      this.labelView.setText(this.labelResId);
    }
  }
  
  /**
   * Resizes only when the label came from a resource. A row with a code-set or empty label keeps
   * its layout size.
   */
  public void setLabelTextSize(float paramFloat)
  {
    if (this.labelResId != -1) {
      this.labelView.setTextSize(paramFloat);
    }
  }
  
  @Override
  public void setEnabled(boolean paramBoolean)
  {
    // Stores the flag in this class's own enabled field and applies it to the label and the check
    // box.
    this.enabled = paramBoolean;
    Resources localResources = getResources();
    this.labelView.setEnabled(paramBoolean);
    this.checkBox.setEnabled(paramBoolean);
    if (!this.enabled)
    {
      // A disabled row uses this fixed color literal. Enabled rows take ColorRes.settingLabelText
      // from resources below.
      this.labelView.setTextColor(Color.parseColor("#ff8e8e93"));
      return;
    }
    this.labelView.setTextColor(localResources.getColor(ColorRes.settingLabelText));
  }
  
  public CheckBox getCheckBox()
  {
    return this.checkBox;
  }
  
  public TextView getLabelView()
  {
    return this.labelView;
  }
}
