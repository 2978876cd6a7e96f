/*
 * Wraps an EditText and an edit button in a setting row that toggles between showing a value and
 * editing it in place. The EditText's enabled state is the only editing flag: toggleEditing starts
 * editing when it is disabled and commits when it is enabled. startEditing saves the current text
 * so a cancel can restore it. The listener is told when editing starts and how it ends.
 */
package tj.tcell.client.android.phone.common.ui.settings.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import unnamed.EditListener;
import unnamed.EditResult;
import unnamed.InlineEditClickListener;
import unnamed.InlineEditorActionListener;
import unnamed.LayoutIds;
import unnamed.ViewIds;

public class InlineEditableSettingItem
  extends LinearLayout
{
  private EditText editText;
  private View editButton;
  private EditListener listener;
  /**
   * Text saved by startEditing. commitEdit(false) writes it back.
   */
  private String originalText = "";
  /**
   * -1 means no hint resource has been set, so applyEmptyHint does nothing.
   */
  private int emptyTextResourceId = -1;
  
  public InlineEditableSettingItem(Context paramContext)
  {
    super(paramContext);
    initView(paramContext);
  }
  
  public InlineEditableSettingItem(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initView(paramContext);
  }
  
  public InlineEditableSettingItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initView(paramContext);
  }
  
  public InlineEditableSettingItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2)
  {
    super(paramContext, paramAttributeSet, paramInt1, paramInt2);
    initView(paramContext);
  }
  
  public void setEditableItemListener(EditListener paramEditListener)
  {
    this.listener = paramEditListener;
  }
  
  private void initView(Context paramContext)
  {
    LayoutInflater.from(paramContext).inflate(LayoutIds.inlineEditableSettingItem, this, true);
    this.editText = ((EditText)findViewById(ViewIds.editText));
    this.editButton = findViewById(ViewIds.editButton);
    // The button and the keyboard editor action both lead here through listener objects that hold
    // this view.
    this.editButton.setOnClickListener(new InlineEditClickListener(this));
    this.editText.setOnEditorActionListener(new InlineEditorActionListener(this));
  }
  
  private boolean isEditEnabled()
  {
    return this.editText.isEnabled();
  }
  
  public void toggleEditing()
  {
    if (isEditEnabled())
    {
      commitEdit(true);
      return;
    }
    startEditing();
  }
  
  /**
   * true commits as SAVED and false as CANCELED. The field is disabled and unfocused first, so
   * isEditEnabled reports false before the listener runs. The listener is notified before the text
   * is restored or re-applied, so during the callback a canceled edit still shows the typed text.
   */
  public void commitEdit(boolean paramBoolean)
  {
    this.editText.setEnabled(false);
    this.editText.clearFocus();
    EditResult localEditResult;
    if (paramBoolean) {
      localEditResult = EditResult.SAVED;
    } else {
      localEditResult = EditResult.CANCELED;
    }
    if (this.listener != null) {
      this.listener.onEditFinished(this, localEditResult);
    }
    if (localEditResult == EditResult.CANCELED)
    {
      setTextControlled(this.originalText);
      return;
    }
    setTextControlled(this.editText.getText().toString());
  }
  
  private void startEditing()
  {
    // Captures the text before the field is enabled. For example, "abc" edited to "abcd" and then
    // canceled shows "abc" again.
    this.originalText = this.editText.getText().toString();
    this.editText.setEnabled(true);
    this.editText.requestFocus();
    // Places the cursor after the last character, so typing appends.
    this.editText.setSelection(this.editText.getText().length());
    if (this.listener != null) {
      // The start is reported through the same onEditFinished callback, distinguished by
      // EditResult.STARTED.
      this.listener.onEditFinished(this, EditResult.STARTED);
    }
  }
  
  public void setEmptyTextResourceId(int paramInt)
  {
    this.emptyTextResourceId = paramInt;
  }
  
  public EditText getEditText()
  {
    return this.editText;
  }
  
  public View getEditButton()
  {
    return this.editButton;
  }
  
  public void applyEmptyHint()
  {
    if (this.emptyTextResourceId != -1) {
      this.editText.setHint(this.emptyTextResourceId);
    }
  }
  
  public void setTextControlled(String paramString)
  {
    // Both null and empty input become "", so the field is always set to a non-null string.
    if (TextUtils.isEmpty(paramString))
    {
      getEditText().setText("");
      return;
    }
    getEditText().setText(paramString);
  }
}
