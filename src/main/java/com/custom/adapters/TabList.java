/*
 * Builds a horizontal strip of Button tabs inside a LinearLayout placed in a HorizontalScrollView.
 * Each addTab stores the button in a one-entry map keyed by its text and appends that map to
 * tabList. Clicking a tab marks it selected and colored, records its index, calls the subclass
 * getView with that index and the button, and deselects every other tab. The ListAdapter methods
 * only read tabList; observer registration does nothing.
 */
package com.custom.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.custom.StringRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class TabList implements ListAdapter {

    LinearLayout layout;
    Context context;
    HorizontalScrollView scrollView;
    /**
     * Each element maps one tab's text to its Button, in the order tabs were added.
     */
    final List<HashMap<String, Button>> tabList = new ArrayList<HashMap<String, Button>>();
    /**
     * Index of the last clicked tab, -1 until a click.
     */
    int lastSelectedItem = -1;
    /**
     * -1 means unset, and the matching color or background step is skipped.
     */
    int defaultColors = -1;
    int selectedColors = -1;
    int textSize = 14;
    int textBackgroundResource = -1;

    public TabList(Context context, HorizontalScrollView horizontalScrollView) {
        this.context = context;
        this.scrollView = horizontalScrollView;
        layout = new LinearLayout(context);
        // LayoutParams sizes are in pixels, so the strip is 45 px high.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 45);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        // A HorizontalScrollView accepts only one direct child, so the scroll view must be empty
        // when this constructor runs.
        scrollView.addView(layout);
    }

    public void setDefaultColorResource(int colorResource) {
        defaultColors = colorResource;
    }

    public void setSelectedColorResource(int colorResource) {
        selectedColors = colorResource;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextBackGround(int textBackground) {
        textBackgroundResource = textBackground;
    }


    public void addTab(String tabName) {
        setTab(tabName);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    private void setTab(String tabName) {
        final Button tabNameBtn = new Button(context);
        tabNameBtn.setText(tabName);
        tabNameBtn.setTextSize(textSize);
        tabNameBtn.setTypeface(null, Typeface.BOLD);
        tabNameBtn.setPadding(0, 10, 0, 10);
        if (textBackgroundResource != -1)
            tabNameBtn.setBackgroundResource(textBackgroundResource);
        tabNameBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The key is read back from the button, so it is the text the button actually holds.
        String tabText = tabNameBtn.getText().toString();
        StringRect strRect = new StringRect(tabNameBtn);
        // The width comes from StringRect for this button, plus 50 px, so short names still get
        // room.
        tabNameBtn.setMinWidth(strRect.width + 50);
        final HashMap<String, Button> tabMap = new HashMap<String, Button>();
        tabMap.put(tabText, tabNameBtn);
        tabList.add(tabMap);
        LinearLayout.LayoutParams lp;
        if (getCount() == 1)
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 45);
        else
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 45);
        lp.setMargins(1, 0, 1, 0);
        tabNameBtn.setLayoutParams(lp);
        tabNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedTabName = tabNameBtn.getText().toString();
                Button innerBtn = tabMap.get(selectedTabName);
                innerBtn.setSelected(true);
                // setTextColor takes a color value, so the number given to
                // setSelectedColorResource is used as a color, not as a resource id.
                if (selectedColors != -1)
                    innerBtn.setTextColor(selectedColors);

                // Finds this tab's own map; lastSelectedItem is updated before getView so the
                // subclass can read it.
                int tabIndex = getItemIndex(tabMap);
                int totalTab = getCount();
                lastSelectedItem = tabIndex;
                // The clicked button is passed as convertView and the parent is null.
                getView(tabIndex, v, null);
                for (int i = 0; i < totalTab; i++) {
                    HashMap<String, Button> tempMap = getItem(i);
                    Set<String> keys = tempMap.keySet();
                    // Each map holds one entry, so the loop leaves innerBtn on that tab's button.
                    for (String tab : keys) {
                        innerBtn = tempMap.get(tab);
                    }
                    // Every tab except the clicked one is deselected and gets the default color
                    // when one is set.
                    if (i != tabIndex) {
                        innerBtn.setSelected(false);
                        if (defaultColors != -1)
                            innerBtn.setTextColor(defaultColors);
                    }
                }
            }
        });
        layout.addView(tabNameBtn);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public HashMap<String, Button> getItem(int position) {
        return tabList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getItemIndex(HashMap<String, Button> tabName) {
        return tabList.indexOf(tabName);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Index of the last clicked tab, or -1 if no tab has been clicked.
     */
    public int getLastSelectedId() {
        return lastSelectedItem;
    }
}
