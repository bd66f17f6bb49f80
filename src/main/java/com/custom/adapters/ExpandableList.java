/*
 * Adapter base for a two-level list in which section and header groups share one ordered group
 * list and children hang under headers. Children are buffered with addChild, then filed under a
 * header's title in groupChild by addGroupChild, which starts a new buffer. getChildrenCount and
 * getChild look children up by the title of the group's Header. View creation is left to
 * subclasses, which get the inflater and context from here.
 */
package com.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import com.custom.adapters.rows.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sections and headers both live in groupHeader as groups; positions listed in sectionIndexes are
 * sections (group type 1) and report no children. Children collect in child and are attached to a
 * header by addGroupChild.
 */
public abstract class ExpandableList extends BaseExpandableListAdapter {

    List<Row> groupHeader;
    HashMap<String, List<Row>> groupChild;
    List<Integer> sectionIndexes;
    List<Row> child;
    LayoutInflater inflater;

    /* Variables */
    Context context;
    /**
     * Group position of the most recently added section; 0 before any is added.
     */
    int groupLastSectionIndex = 0;

    public ExpandableList(Context context) {
        this.context = context;
        groupHeader = new ArrayList<Row>();
        groupChild = new HashMap<String, List<Row>>();
        child = new ArrayList<Row>();
        sectionIndexes = new ArrayList<Integer>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public int getGroupLastSectionIndex() {
        return groupLastSectionIndex;
    }

    /**
     * Adds section row and position,index etc
     */
    public void addSection(String section, int sectionIndex, int sectionCount) {
        // The Header's sectionIndex is its own group position, getGroupCount() before the add.
        // With 3 groups already present it gets 3, and 3 is recorded as a section position. The
        // caller's sectionIndex becomes the Header's headerIndex.
        groupHeader.add(new Header(section, sectionIndex, getGroupCount(), sectionCount));
        groupLastSectionIndex = getGroupCount() - 1;
        sectionIndexes.add(groupLastSectionIndex);
    }

    /**
     * Any Row is accepted, but getGroupHeader casts each group to Header. Child lookups and
     * getHeaderName fail with ClassCastException for other types, which the catches here do not
     * handle.
     */
    public void addSection(Row sectionRow) {
        groupHeader.add(sectionRow);
        groupLastSectionIndex = getGroupCount() - 1;
        sectionIndexes.add(groupLastSectionIndex);
    }

    public List<Integer> getSectionIndex() {
        return sectionIndexes;
    }

    /**
     * To get list of headers
     *
     * @returns - List of headers
     */
    public List<Row> getHeaders() {
        return groupHeader;
    }

    /**
     * To add Header details to a section
     */
    public void addHeader(String header, int headerIndex, int sectionIndex, int headerCount) {
        groupHeader.add(new Header(header, headerIndex, sectionIndex, headerCount));
    }

    public void addHeader(Row headerRow) {
        groupHeader.add(headerRow);
    }

    /**
     * To get the position of the headers
     */
    public int getHeaderIndex(Row header) {
        // Returns -1 for a row not in the list; the callers then pass -1 to getGroup, which
        // throws.
        return groupHeader.indexOf(header);
    }

    /**
     * Get child
     */
    public List<Row> getChildList() {
        return child;
    }

    /**
     * Add Child to list
     */
    public void addChild(String childName, int childIndex, int count) {
        child.add(new ChildGroup(childName, childIndex, count));
    }

    public void addChild(Row childRow) {
        child.add(childRow);
    }

    /**
     * Get the group header matching the given header
     */
    public Header getHeaderName(Header header) {
        return getGroupHeader(getHeaderIndex(header));
    }


    public void addGroupChild(Row header, List<Row> childs) {
        Row headerName = getGroupHeader(getHeaderIndex(header));
        // Children are keyed by title, so a later header with the same title replaces the earlier
        // header's children.
        groupChild.put(headerName.title, childs);
        // A new buffer, so addChild calls for the next header do not append to the list just
        // stored.
        child = new ArrayList<Row>();
    }

    /* Start of Expandable List Adapter Functions */

    @Override
    public int getGroupCount() {
        return groupHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        try {
            // Sections always report 0. A header with no stored children gives a null lookup; the
            // NullPointerException is caught and 0 is returned.
            if (getGroupType(groupPosition) == 0) {
                Header header = getGroupHeader(groupPosition);
                size = groupChild.get(header.title).size();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupHeader.get(groupPosition);
    }

    public Header getGroupHeader(int groupPosition) {
        return (Header) getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object object = null;
        try {
            Header header = getGroupHeader(groupPosition);
            // Returns null when the header has no stored children.
            object = groupChild.get(header.title).get(childPosition);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Linear scan of section positions; the int is boxed and compared by value.
        return (getSectionIndex().contains(groupPosition)) ? 1 : 0;
    }

    /* End of Expandable List Adapter Functions */

    /* GetContext Function */
    public Context getContext() {
        return context;
    }


    public static final class ChildGroup extends Row {
        public final int childIndex;
        public final int count;

        public ChildGroup(String title, int childIndex, int count) {
            super(title);
            this.childIndex = childIndex;
            this.count = count;
        }
    }

    /**
     * For headers, headerIndex and sectionIndex are stored exactly as the caller gives them.
     */
    public static final class Header extends Row {
        public final int count;
        public final int headerIndex;
        public final int sectionIndex;

        public Header(String title, int headerIndex, int sectionIndex, int count) {
            super(title);
            this.headerIndex = headerIndex;
            this.sectionIndex = sectionIndex;
            this.count = count;
        }
    }
}
