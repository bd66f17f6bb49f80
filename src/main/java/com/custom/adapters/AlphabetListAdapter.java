/*
 * Shows a list of strings grouped under one Section row per initial, next to a side index of
 * initials that scrolls the list when touched or dragged. Names flow from addAlphabet into
 * alphabetList (shown) and, when unstarred, into defaultAlphabetList (the search source).
 * showAlphabetList sorts and groups them into rows and fills the static alphabet and sections
 * tables. updateList turns those tables into side index labels, and displayListItem maps a touch
 * height back to a list position. Selected names are kept in selectedList and re-added with a "*"
 * prefix, so they sort first under selectedTitle. The list view, side index, observable and index
 * tables are static, so all instances share them, and showAlphabetList must run before updateList
 * or displayListItem.
 */
package com.custom.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.Configs;
import com.custom.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AlphabetListAdapter extends BaseAdapter {

    /**
     * All instances share this observable, and the register and unregister overrides below use it,
     * so any instance's notifyChanged reaches every observer registered through this class.
     */
    private final static DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * One entry per group, in row order: {upper-cased group label, row index of its Section, row
     * index of its last Item}. Rebuilt by showAlphabetList and read by the side index code.
     */
    static List<Object[]> alphabet;
    /**
     * Section title, spelled as in rows and as upper-cased in the side index, mapped to the row
     * index of its Section row; used to scroll the list.
     */
    static HashMap<String, Integer> sections;
    /**
     * Used only to create the side index TextViews.
     */
    Context context;

    /**
     * These views are static, so the static displayListItem and SideIndexGestureListener can reach
     * them.
     */
    static ListView alphabetListView;
    static LinearLayout sideIndex;
    /**
     * Must be set by showAlphabetList or setRows before the list queries the adapter, because
     * getCount reads it directly.
     */
    public List<Row> rows;

    /* Set Default Values */
    private static int defaultIndexTextSize = 15;
    /**
     * Holds a color resource id that updateList resolves through getResources().getColor. The
     * background below holds a color value that is applied as given.
     */
    private static int defaultIndexTextColor = R.color.default_color;
    private static int defaultIndexTextBGColor = Color.TRANSPARENT;
    /**
     * Section title given to starred names. updateList and displayListItem compare it with index
     * labels ignoring case.
     */
    private static String selectedTitle = "Selected Items";


    /**
     * Last touch point on the side index, set by onTouch and moved by
     * SideIndexGestureListener.onScroll.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    /**
     * Number of entries in alphabet, including those whose labels were skipped to fit the side
     * index.
     */
    private static int indexListSize;
    private static int sideIndexHeight;

    /* Values for Search Alphabets */
    EditText searchAlphabets;

    /* Values for ArrayList for Alphabets */
    private List<String> selectedList = new ArrayList();
    /**
     * Names currently shown, selected ones carrying a "*" prefix. Duplicates are kept.
     */
    private List<String> alphabetList = new ArrayList();
    /**
     * Every unstarred name ever added, without duplicates. No method here clears it, so it is what
     * lists are rebuilt from after a search or a selection change.
     */
    private List<String> defaultAlphabetList = new ArrayList();


    /**
     * Constructor
     *
     * @param context        The context.
     */

    public AlphabetListAdapter(Context context, ListView alphabetListView, LinearLayout sideIndex) {
        this.context = context;

        // The fields are static, so a new adapter replaces the list view and side index for every
        // other instance too.
        this.alphabetListView = alphabetListView;
        this.sideIndex = sideIndex;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
        // Only notifies observers; alphabet and sections are not rebuilt, so the side index keeps
        // its old groups.
        mDataSetObservable.notifyChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // View type 0 is an Item row and type 1 is a Section row, so the framework only hands back
        // a recycled view of the matching layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Section ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.alphabet_row_item,
                        parent, false);
            }
            Item item = (Item) getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.textView1);
            textView.setText(item.text);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
            // The check mark must be set in both directions, because a recycled view may still
            // show the state of an earlier row.
            if (selectedList.contains(item.text)) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(
                        R.layout.alphabet_row_section, parent, false);
            }

            Section section = (Section) getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.textView1);
            textView.setText(section.text);
        }

        return view;
    }


    /**
     * To set the title of the selected items section
     */
    public void setSelectedTitle(String title) {
        selectedTitle = title;
    }

    /**
     * To add a selected item
     */
    public void addSelectedItems(String selectedAlphabet) {
        // selectedList keeps the name passed through the one-argument Configs.replaceString, while
        // alphabetList gets the "*"-prefixed original. The prefix makes showAlphabetList file it
        // under selectedTitle and makes addToDefaultList skip it.
        selectedList.add(Configs.replaceString(selectedAlphabet));
        addAlphabet("*" + selectedAlphabet);
        mDataSetObservable.notifyChanged();
    }

    /**
     * To get all selected items
     */
    public List<String> getSelectedAlphabetList() {
        return selectedList;
    }

    /**
     * To get a selected item at a position
     */
    public String getSelectedAlphabetText(int position) {
        return selectedList.get(position);
    }

    /**
     * To remove a selected item
     */
    public void removeSelectedListItem(String removeItem) {
        // removeItem must be present: indexOf gives -1 for a missing name, and remove(-1) throws
        // IndexOutOfBoundsException. Only selectedList changes; the starred copy stays in
        // alphabetList until the list is rebuilt.
        int selectedPosition = selectedList.indexOf(removeItem);
        selectedList.remove(selectedPosition);
        mDataSetObservable.notifyChanged();
    }

    /**
     * To clear selected item list
     */
    public void clearSelectedItems() {
        selectedList.clear();
        mDataSetObservable.notifyChanged();
    }

    /**
     * To add an alphabet item to the adapter
     */
    public void addAlphabet(String name) {
        // Every call also tries the default list, which keeps only new unstarred names.
        alphabetList.add(name);
        addToDefaultList(name);
        mDataSetObservable.notifyChanged();
    }

    /**
     * To add alphabet items to the adapter
     */
    public void addAlphabets(List<String> names) {
        for (int i = 0; i < names.size(); i++) {
            addAlphabet(names.get(i));
        }
    }

    /**
     * To add the selected items again, marked as selected
     */

    public void updateSelectedAlphabets() {
        for (int i = 0; i < getSelectedAlphabetList().size(); i++) {
            addAlphabet("*" + getSelectedAlphabetText(i));
        }
    }

    /**
     * To get Alphabets
     */
    public List<String> getAlphabetList() {
        return alphabetList;
    }

    /**
     * To get the alphabet item at a position
     */

    public String getAlphabetText(int position) {
        return alphabetList.get(position);
    }

    /**
     * To clear Alphabet List
     */
    public void clearAlphabetList() {
        // selectedList, the default list, rows and the index tables are left as they are;
        // showAlphabetList is needed to regroup.
        alphabetList.clear();
        mDataSetObservable.notifyChanged();
    }

    /**
     * To show updated Alphabet list
     */
    public void showUpdatedAlphabetList(int position, boolean clearSearchBoxOnUpdate) {
        // position counts Section rows too. Tapping a Section (type 1) skips the toggle and
        // rebuild, but the search box may still be cleared.
        try {
            if (getItemViewType(position) == 0) {
                Item item = (Item) getItem(position);
                if (getSelectedAlphabetList().contains(item.text)) {
                    removeSelectedListItem(item.text);
                } else {
                    addSelectedItems(item.text);
                }
                // Keeps the old list object before both lists are replaced. Re-adding each name
                // through addSelectedItems then fills the new selectedList and puts starred copies
                // into the new alphabetList.
                List<String> oldSelectedList = getSelectedAlphabetList();
                selectedList = new ArrayList<String>();
                alphabetList = new ArrayList<String>();
                if (oldSelectedList.size() > 0) {
                    for (String selectedItem : oldSelectedList) {
                        addSelectedItems(selectedItem);
                    }


                }
                // Example: defaults [apple, banana], tap banana. alphabetList becomes [*banana,
                // apple, banana], which gives the rows Selected Items, banana, a, apple, b,
                // banana. A selected name therefore shows both in its own section and under its
                // letter.
                addAlphabets(getDefaultAlphabets());
                showAlphabetList();
                AlphabetListAdapter.alphabetListView.setAdapter(this);
                updateList();
            }
            // Setting the text fires the search watcher's empty-text branch. That watcher reads
            // searchClearOnUpdate and resets it after each change.
            if ((!searchAlphabets.getText().toString().equals("")) && clearSearchBoxOnUpdate) {
                searchAlphabets.setText("");
                searchClearOnUpdate = true;
            }
        } catch (Exception e) {
            // Every exception is logged and swallowed. For example, a null searchAlphabets
            // (EnableSearchAlphabets never called) fails only after the rebuild above has already
            // been applied.
            Configs.log("Exception: AlphabetListAdapter.showUpdatedAlphabetList()", "" + e);
        }
    }

    /**
     * get position of an alphabet item
     */
    public int getAlphabetItemPosition(String text) {
        return alphabetList.indexOf(text);
    }

    /**
     * To add an item to the default (searchable) list - only unselected items, not already present
     */

    private void addToDefaultList(String addText) {
        // Any name containing "*" anywhere is kept out, not only those starting with it.
        if (!getDefaultAlphabets().contains(addText) && !addText.contains("*")) {
            getDefaultAlphabets().add(addText);
        }
    }

    /**
     * To get default Alphabets during search option
     */
    public List<String> getDefaultAlphabets() {
        return defaultAlphabetList;
    }

    /**
     * To build the sectioned rows and the side index entries
     */
    public void showAlphabetList() {
        // Fresh tables each call, so groups from an earlier build never linger.
        alphabet = new ArrayList<Object[]>();
        sections = new HashMap<String, Integer>();
        // Sorts alphabetList in place in natural String order. "*" comes before digits, digits
        // before upper case and upper before lower, so the selected group always comes first and
        // each initial's names are adjacent.
        Collections.sort(getAlphabetList());
        int start = 0;
        String previousLetter = null;
        Object[] tmpIndexItem;
        List<Row> rows = new ArrayList<Row>();
        Pattern numberPattern = Pattern.compile("[0-9]");
        String selectedPattern = "*";
        for (String alphabetName : getAlphabetList()) {
            // An empty name throws StringIndexOutOfBoundsException here.
            String firstLetter = alphabetName.substring(0, 1);
            alphabetName = Configs.replaceString(alphabetName, "*", "");
            if (selectedPattern.equals(firstLetter)) {
                firstLetter = selectedTitle;
            }
            // Any single digit initial becomes "#", so all names starting with digits share one
            // group.
            if (numberPattern.matcher(firstLetter).matches()) {
                firstLetter = "#";
            }
            // Closes the previous group once the initial changes. Example: apple, avocado, banana
            // give rows a(0), apple(1), avocado(2). At banana, end = 2, so {A, 0, 2} is recorded
            // and start = 3, the index banana's Section row gets.
            if (previousLetter != null && !firstLetter.equals(previousLetter)) {
                int end = rows.size() - 1;
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = previousLetter.toUpperCase(Locale.US);
                tmpIndexItem[1] = start;
                tmpIndexItem[2] = end;
                alphabet.add(tmpIndexItem);
                start = end + 1;
            }
            if (!firstLetter.equals(previousLetter)) {
                rows.add(new Section(firstLetter));
                // start is the row index of the Section just added, which is where the list
                // scrolls for this label.
                sections.put(firstLetter, start);
                // The side index shows a lower-case initial upper-cased, so the section is found by
                // that label too, unless an upper-case initial already holds it.
                if (!sections.containsKey(firstLetter.toUpperCase(Locale.US))) {
                    sections.put(firstLetter.toUpperCase(Locale.US), start);
                }
            }
            rows.add(new Item(alphabetName));
            previousLetter = firstLetter;
        }

        // Closes the last group. previousLetter stays null only for an empty list, which leaves
        // alphabet empty.
        if (previousLetter != null) {
            tmpIndexItem = new Object[3];
            tmpIndexItem[0] = previousLetter.toUpperCase(Locale.US);
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = rows.size() - 1;
            alphabet.add(tmpIndexItem);
        }
        // Observers are not notified; the callers here call setAdapter again to redraw.
        this.rows = rows;
    }

    /**
     * To update list to contain alphabets in side tabs
     */

    public void updateList() {
        try {
            // Old labels are dropped first. With no groups, the method returns before a touch
            // listener is installed.
            sideIndex.removeAllViews();
            indexListSize = alphabet.size();
            if (indexListSize < 1) {
                return;
            }
            TextView tmpTV;
            // Each label gets at least 20 px: the count is halved until it fits, then every
            // delta-th entry is shown. Example: 26 entries, height 300, max 15, 26 becomes 13,
            // delta = 26 / 13 = 2, so entries 1, 3, …, 25 are labelled.
            int indexMaxSize = sideIndex.getHeight() / 20;
            int tmpIndexListSize = indexListSize;
            while (tmpIndexListSize > indexMaxSize) {
                tmpIndexListSize = tmpIndexListSize / 2;
            }
            double delta;
            if (tmpIndexListSize > 0) {
                // Integer division, then widened to double. Before layout, getHeight() is 0, the
                // count halves down to 0 and delta falls back to 1, so every entry gets a label.
                delta = indexListSize / tmpIndexListSize;
            } else {
                delta = 1;
            }
            for (double i = 1; i <= indexListSize; i = i + delta) {
                String tmpLetter = alphabet.get((int) i - 1)[0].toString();
                // The selected group's upper-cased label matches selectedTitle ignoring case, so
                // it shows the short label "My".
                if (tmpLetter.toLowerCase(Locale.US).contains(selectedTitle.toLowerCase(Locale.US))) {
                    tmpLetter = "My";
                }
                tmpTV = new TextView(context);
                tmpTV.setText(tmpLetter);
                tmpTV.setGravity(Gravity.CENTER);
                tmpTV.setTextSize(defaultIndexTextSize);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                tmpTV.setLayoutParams(params);
                tmpTV.setBackgroundColor(defaultIndexTextBGColor);
                tmpTV.setTextColor(tmpTV.getResources().getColor(
                        defaultIndexTextColor));
                sideIndex.addView(tmpTV);
            }
            // displayListItem reads the height again itself, so this value only matters until
            // then.
            sideIndexHeight = sideIndex.getHeight();
            // Each call replaces the previous listener. The touch point is stored for
            // SideIndexGestureListener.onScroll to move.
            sideIndex.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    sideIndexX = event.getX();
                    sideIndexY = event.getY();
                    mDataSetObservable.notifyChanged();

                    displayListItem();
                    return false;
                }
            });
        } catch (Exception e) {
            Configs.log("Exception: AlphabetListAdapter.updateList()", "" + e);
        }
    }

    /**
     * To scroll the list to the section touched in the side index
     */
    public static void displayListItem() {
        try {
            sideIndexHeight = sideIndex.getHeight();
            // The height is split among all entries, not only the labelled ones. Example: 300 px
            // over 26 entries is about 11.5 px each, so y = 100 selects entry 8.
            double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
            int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
            // A touch above the top gives a negative position, which passes this check;
            // alphabet.get then throws, and the exception is caught and logged.
            if (itemPosition < alphabet.size()) {
                Object section = alphabet.get(itemPosition)[0];
                // Labels in alphabet are upper-cased, so the selected group is mapped back to
                // selectedTitle as spelled, the key showAlphabetList used.
                if (section.toString().toLowerCase(Locale.US).equals(selectedTitle.toLowerCase(Locale.US))) {
                    section = selectedTitle;
                }
                // A label missing from sections unboxes null and throws; the catch below logs it.
                int subItemPosition = sections.get(section);
                alphabetListView.setSelection(subItemPosition);
            }
        } catch (Exception e) {
            Configs.log("AlphabetListView.displayListItem Exception", "" + e);
        }
    }

    /**
     * Set when showUpdatedAlphabetList empties the search box, checked in the empty-text branch of
     * the watcher, and reset after every text change.
     */
    boolean searchClearOnUpdate = false;


    /**
     * Search Alphabets from Edit Text
     */
    public void EnableSearchAlphabets(EditText searchAlphabets) {
        this.searchAlphabets = searchAlphabets;
        // One buffer reused by every text change; it is cleared at the start of each.
        final List<String> searchStr = new ArrayList<String>();
        searchAlphabets.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    searchStr.clear();
                    if (!(s.toString().equals(""))) {
                        String text;
                        String searchName;
                        String searchedString = s.toString();
                        // Only the default list is searched, so starred copies and the selected
                        // section disappear while text is entered. A name matches when it starts
                        // with the search text, ignoring case.
                        for (int i = 0; i < getDefaultAlphabets().size(); i++) {
                            text = getDefaultAlphabets().get(i);
                            // Prefix match against the whole search text
                            if (text.length() < searchedString.length()) {
                                continue;
                            }
                            searchName = text.substring(0, searchedString.length());
                            if (searchedString.equalsIgnoreCase(searchName.toLowerCase(Locale.US))) {
                                searchStr.add(text);
                            }
                        }
                        clearAlphabetList();
                        addAlphabets(searchStr);
                        showAlphabetList();
                        AlphabetListAdapter.alphabetListView.setAdapter(AlphabetListAdapter.this);
                        updateList();
                    } else {
                        // Empty text restores the selected section, then every default name,
                        // unless the flag says the box was just cleared by
                        // showUpdatedAlphabetList.
                        if (!searchClearOnUpdate) {
                            clearAlphabetList();
                            updateSelectedAlphabets();
                            addAlphabets(getDefaultAlphabets());
                            showAlphabetList();
                            AlphabetListAdapter.alphabetListView.setAdapter(AlphabetListAdapter.this);
                            updateList();
                        }
                    }
                    searchClearOnUpdate = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /* To register and unregister Datasets */
    @Override

    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the shared static observable, which is the one this class's
        // notifyChanged calls reach.
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /* To set Custom Text size, Text Color and BG Color */
    public void setAlphabetTextSize(int textSize) {
        // These settings are static, so they apply to every instance and take effect the next time
        // updateList builds the labels.
        defaultIndexTextSize = textSize;
    }

    public void setAlphabetTextColor(int textColor) {
        defaultIndexTextColor = textColor;
    }

    public void setAlphabetTextBGColor(int textBGColor) {
        defaultIndexTextBGColor = textBGColor;
    }

    /**
     * Moves the stored side index point by each scroll step and scrolls the list while the point
     * stays inside the positive quadrant.
     */
    public static class SideIndexGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // GestureDetector reports distances as previous minus current position, so subtracting
            // follows the finger. Example: Y 100, finger moves 12 px down, distanceY is -12 and Y
            // becomes 112.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                mDataSetObservable.notifyChanged();
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    /**
     * Marker base type; getItemViewType tells Section rows from Item rows by their class.
     */
    public static abstract class Row {
    }

    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    public static final class Item extends Row {
        public final String text;

        public Item(String text) {
            this.text = text;
        }
    }
}
