/*
 * A GridView subclass that adds no behaviour; its three constructors pass straight to GridView, so
 * it can be built in code or inflated from XML with or without a style.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of business-type tags (TagsAdapter) on a business card.
 */
public class TagGridView extends GridView {
    public TagGridView(Context context) {
        super(context);
    }

    public TagGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
