package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import colorsupport.R;

import com.calvofen.support.util.ColorViewUtil;
import com.calvofen.support.widget.ColorEditText;

/**
 * Single-line input preference. When ellipsize is on, content holds the full text and the field
 * may show a copy cut to its width with "...".
 */
public class ColorInputPreference extends ColorPreference
{

    private ColorEditText editText;
    private Context context2;
    private CharSequence content;
    private ImageView clearButton;
    private CharSequence hint;
    private boolean hasTitle;
    private View preferenceView;
    private boolean ellipsize;
    private boolean ellipsized;
    private static final String ELLIPSIS = "...";
    private static final int MAX_LENGTH = 100;
    private InputTextWatcher textWatcher;
    private boolean hasFocus;

    public ColorInputPreference(Context context)
    {
        this(context, null);
    }

    public ColorInputPreference(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, R.attr.colorInputPreferenceStyle);
    }

    public ColorInputPreference(Context context, AttributeSet attributeset, int i)
    {
        this(context, attributeset, i, 0);
    }

    public ColorInputPreference(Context context, AttributeSet attributeset, int i, int j)
    {
        super(context, attributeset, i);
        context2 = context;
        // One edit field is made per preference and moved into each newly bound row, so its state
        // survives rebinding.
        editText = new ColorEditText(context, attributeset);
        editText.setId(android.R.id.input);
        editText.setBackgroundResource(0);
        editText.applyPreferenceStyle();
        editText.setSingleLine(true);
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.ColorInputPreference, i, 0);
        content = typedarray.getText(R.styleable.ColorInputPreference_colorContent);
        hint = typedarray.getText(R.styleable.ColorInputPreference_colorHint);
        ellipsize = typedarray.getBoolean(R.styleable.ColorInputPreference_colorEllipsize, true);
        typedarray.recycle();
        typedarray = context.obtainStyledAttributes(attributeset, R.styleable.TextView, i, 0);
        // Select-all runs once, 100 ms after construction, not on every focus gain.
        if(typedarray.getBoolean(R.styleable.TextView_android_selectAllOnFocus, false))
            editText.postDelayed(new Runnable() {

                public void run()
                {
                    editText.selectAll();
                }

            }, 100L);
        typedarray.recycle();
        typedarray = context.obtainStyledAttributes(attributeset, R.styleable.Preference, i, 0);
        boolean flag;
        // hasTitle is fixed here from the XML title alone; setting a title later does not change
        // the layout choice.
        if(typedarray.getText(R.styleable.Preference_android_title) != null)
            flag = true;
        else
            flag = false;
        hasTitle = flag;
        typedarray.recycle();
        if(hasTitle)
        {
            editText.setGravity(0x800015);
            color.support.v4.view.b_2.d(editText, 6);
            return;
        } else
        {
            editText.setGravity(0x800013);
            color.support.v4.view.b_2.d(editText, 5);
            return;
        }
    }

    /**
     * With a title the clear button is always GONE. Without one it is VISIBLE only while focused
     * with non-empty content, otherwise INVISIBLE, so it keeps its space.
     */
    private void updateClearButton(boolean flag, boolean flag1)
    {
        if(clearButton == null)
            return;
        if(hasTitle)
        {
            clearButton.setVisibility(8);
            return;
        }
        if(flag && !flag1)
        {
            clearButton.setVisibility(0);
            return;
        } else
        {
            clearButton.setVisibility(4);
            return;
        }
    }

    /**
     * In ellipsize mode the field may hold a shortened copy, so content is the real value.
     * Otherwise the field is the source when it exists.
     */
    public CharSequence getText()
    {
        if(ellipsize)
            return content;
        if(editText != null)
            return editText.getText();
        else
            return content;
    }

    public ColorEditText getEditText()
    {
        return editText;
    }

    public CharSequence getHint()
    {
        return hint;
    }

    public View getPreferenceView()
    {
        return preferenceView;
    }

    /**
     * Without ellipsize the field is written too, since getText then reads it.
     */
    public void setText(CharSequence charsequence)
    {
        if(!ellipsize && editText != null)
            editText.setText(charsequence);
        if(!TextUtils.equals(content, charsequence))
            notifyChanged();
        // Dependents are told only when the disable state flips, e.g. going from empty to
        // non-empty content.
        boolean flag = shouldDisableDependents();
        content = charsequence;
        // A null value is kept in memory but never persisted.
        if(charsequence != null)
            persistString(charsequence.toString());
        boolean flag1 = shouldDisableDependents();
        if(flag1 != flag)
            notifyDependencyChange(flag1);
    }


    public void setHint(CharSequence charsequence)
    {
        if(charsequence == null && hint != null)
            hint = charsequence;
        else
        if(charsequence != null && !charsequence.equals(hint))
            hint = charsequence;
        else
            return;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        // The layout must contain color_preference and, in the untitled case, android.R.id.title,
        // since both are used without a null check.
        super.onBindViewHolder(holder);
        preferenceView = holder.findViewById(R.id.color_preference);
        ViewGroup container = (ViewGroup)preferenceView.findViewById(R.id.edittext_container);
        if(container != null)
        {
            EditText edittext = (EditText)container.findViewById(android.R.id.input);
            // A view can have only one parent, so the field is detached from its old row before it
            // is added here. Matching by equals skips this when it is already in place.
            if(!editText.equals(edittext))
            {
                ViewParent parent = editText.getParent();
                if(parent != null)
                    ((ViewGroup)parent).removeView(editText);
                container.removeAllViews();
                container.addView(editText, -1, -2);
            }
        }
        clearButton = (ImageView)preferenceView.findViewById(android.R.id.button1);
        if(editText != null && clearButton != null)
        {
            ColorViewUtil.applyViewFlag(clearButton, false);
            if(hasTitle)
            {
                clearButton.setVisibility(8);
            } else
            {
                clearButton.setVisibility(4);
                // Sets the input text in pixels to the title size so both read alike.
                float f = ((TextView)preferenceView.findViewById(android.R.id.title)).getTextSize();
                editText.setTextSize(0, f);
                clearButton.setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View view)
                    {
                        editText.setText("");
                        editText.requestFocus();
                        clearButton.setVisibility(4);
                    }

                });
            }
            // Password text is never shortened; getText then reads the field.
            if(editText.getTransformationMethod() instanceof PasswordTransformationMethod)
                ellipsize = false;
            final CharSequence currentText = getText();
            if(!TextUtils.isEmpty(currentText))
                editText.post(new Runnable() {

                    public void run()
                    {
                        int i = editText.getWidth() - editText.getCompoundPaddingLeft() - editText.getCompoundPaddingRight();
                        String s = currentText.toString();
                        // breakText returns how many chars fit. If 10 of 15 fit, the first 9 plus
                        // "..." are shown; a char matched by isSurrogateChar drops one more. When
                        // at most one char fits, only "..." is shown.
                        int j = editText.getPaint().breakText(s, true, i, null);
                        if(j != s.length() && ellipsize)
                        {
                            char c = s.charAt(j);
                            if(isSurrogateChar(c))
                                s = (new StringBuilder(String.valueOf(s.substring(0, Math.max(j - 2, 0))))).append("...").toString();
                            else
                                s = (new StringBuilder(String.valueOf(s.substring(0, Math.max(j - 1, 0))))).append("...").toString();
                            ellipsized = true;
                        } else
                        {
                            ellipsized = false;
                        }
                        editText.setText(s);
                    }
                });
            final CharSequence currentHint = getHint();
            if(!TextUtils.isEmpty(currentHint))
                editText.setHint(currentHint);
            // The focus state saved by the listener is reapplied on each bind.
            if(hasFocus)
                editText.requestFocus();
            else
                editText.clearFocus();
            editText.setEnabled(isEnabled());
            editText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

                public void onFocusChange(View view, boolean focused)
                {
                    EditText edittext = (EditText)view;
                    ColorInputPreference.this.hasFocus = focused;
                    // The watcher is attached only while focused, so writing the shortened text
                    // back while unfocused never reaches content.
                    if(textWatcher == null)
                        textWatcher = new InputTextWatcher();
                    CharSequence savedContent = content;
                    if(focused)
                    {
                        // On focus gain the full text replaces the shortened copy. Select-all is
                        // kept if the whole range was selected.
                        if(ellipsized)
                        {
                            int k = editText.getSelectionStart();
                            int l = editText.getSelectionEnd();
                            boolean flag;
                            if(savedContent != null && k == 0 && l == savedContent.length())
                                flag = true;
                            else
                                flag = false;
                            edittext.setText(content);
                            ellipsized = false;
                            if(flag)
                                edittext.selectAll();
                        }
                        edittext.addTextChangedListener(textWatcher);
                    } else
                    {
                        edittext.removeTextChangedListener(textWatcher);
                        // The listener may veto; the value is stored only when accepted.
                        if(callChangeListener(content))
                            setText(content);
                        if(savedContent != null)
                        {
                            // Same measure and cut as the bind step, run again so the unfocused
                            // field shows the shortened copy.
                            int i = editText.getWidth() - editText.getCompoundPaddingLeft() - editText.getCompoundPaddingRight();
                            String s = savedContent.toString();
                            int j = edittext.getPaint().breakText(s, true, i, null);
                            if(j != s.length() && ellipsize)
                            {
                                char c = s.charAt(j);
                                if(isSurrogateChar(c))
                                    s = (new StringBuilder(String.valueOf(s.substring(0, Math.max(j - 2, 0))))).append("...").toString();
                                else
                                    s = (new StringBuilder(String.valueOf(s.substring(0, Math.max(j - 1, 0))))).append("...").toString();
                                ellipsized = true;
                                edittext.setText(s);
                            } else
                            {
                                ellipsized = false;
                            }
                        }
                    }
                    updateClearButton(focused, TextUtils.isEmpty(content));
                }

            });
        }
    }

    @Override
    public boolean shouldDisableDependents()
    {
        // Empty or null content disables dependents.
        return TextUtils.isEmpty(content) || super.shouldDisableDependents();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedarray, int i)
    {
        // The XML default is kept as a String; onSetInitialValue casts it back.
        return typedarray.getString(i);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable)
    {
        // Only this exact class carries the text; any other state goes to super untouched.
        if(parcelable == null || !parcelable.getClass().equals(SavedState.class))
        {
            super.onRestoreInstanceState(parcelable);
            return;
        } else
        {
            SavedState savedstate = (SavedState)parcelable;
            super.onRestoreInstanceState(savedstate.getSuperState());
            setText(savedstate.text);
            return;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable parcelable = super.onSaveInstanceState();
        // Persistent values come back from storage, so only non-persistent ones are put in the
        // saved state.
        if(isPersistent())
            return parcelable;
        SavedState savedstate = new SavedState(parcelable);
        if(content != null)
            savedstate.text = content.toString();
        return savedstate;
    }

    @Override
    protected void onSetInitialValue(boolean flag, Object obj)
    {
        // The persisted string falls back to the XML content, which may be absent.
        setText(flag ? getPersistedString(content == null ? null : content.toString()) : (String)obj);
    }

    // True for characters outside the valid XML character ranges, such as lone surrogates.
    private boolean isSurrogateChar(char c)
    {
        return (c != 0 && c != '\t' && c != '\n' && c != '\r' && (c < ' ' || c > 55295) && (c < 57344 || c > 0xfffd) && (c < 0x10000 || c >1114111));
    }

   private class InputTextWatcher
        implements TextWatcher
    {

        public  void afterTextChanged(Editable editable)
        {
            // While the field shows the shortened copy, an edit whose text contains "..." leaves
            // content unchanged, so a shortened display never overwrites the full value.
            if(!(ellipsized && editable.toString().contains("...")))
                content = editable.toString();
            updateClearButton(true, TextUtils.isEmpty(ColorInputPreference.this.content));
        }

        public  void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
        {
        }

        public void onTextChanged(CharSequence charsequence, int i, int j, int k)
        {
        }

    }


        private static class SavedState extends Preference.BaseSavedState
        {

            public void writeToParcel(Parcel parcel, int i)
            {
                super.writeToParcel(parcel, i);
                // Written after the super state; the parcel constructor reads in the same order.
                parcel.writeString(text);
            }
        String text;
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

                public ColorInputPreference.SavedState createFromParcel(Parcel parcel)
                {
                    return new ColorInputPreference.SavedState(parcel);
                }

                public ColorInputPreference.SavedState[] newArray(int i)
                {
                    return new ColorInputPreference.SavedState[i];
                }

        };

        public SavedState(Parcel parcel)
        {
            super(parcel);
            text = parcel.readString();
        }

        public SavedState(Parcelable parcelable)
        {
            super(parcelable);
        }
    }

}
