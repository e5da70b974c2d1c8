/*
 * Stores a colour, alpha included, as an int preference and shows it in the row's preview swatch.
 * The XML default is parsed once in onGetDefaultValue and kept in defaultColor. Binding and the
 * picker fall back to it while nothing is persisted. A colour picked in the dialog comes back
 * through onColorSelected.
 */
package com.calvinor.android.smartstock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.utils.ColorPickerDialog;

/**
 * 颜色设置项: 点击后用ColorPickerDialog选择颜色(含透明度), 以int保存
 * (自选匡的TITLE_BAR_COLOR, MAIN_AREA_COLOR)
 */
public class ColorPreference extends Preference implements ColorPickerDialog.ColorSelectedListener {
    /**
     * Stays 0 (transparent black) when the preference declares no default, and that is then the
     * fallback.
     */
    int defaultColor;

    public ColorPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.appwidget_preference);
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        this.defaultColor = Color.parseColor(a.getString(index));
        return this.defaultColor;
    }

    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        // Only a fresh preference writes the default; on restore the stored int stays as it is.
        if (!restorePersistedValue && defaultValue != null) {
            persistInt((Integer) defaultValue);
        }
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        view.findViewById(R.id.color_preview).setBackgroundColor(getPersistedInt(this.defaultColor));
    }

    @Override
    protected void onClick() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext(), this, getPersistedInt(this.defaultColor));
        dialog.setAlphaEnabled(true);
        dialog.show();
    }

    @Override
    public void onColorSelected(final int color) {
        // A listener returning false vetoes the colour, so nothing is stored; notifyChanged makes
        // onBindView repaint the swatch.
        if (callChangeListener(color)) {
            persistInt(color);
            notifyChanged();
        }
    }
}
