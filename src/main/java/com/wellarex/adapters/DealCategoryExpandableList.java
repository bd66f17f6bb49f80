/*
 * Builds the rows of an expandable category list. Groups of type 1 are plain section titles. Every
 * other group is a category header showing its title, a count in parentheses and expand or
 * collapse icons when it has children, and a tap on its title opens DealCategoryList for that
 * category. Child rows show a title and a count. Every row is inflated fresh, and convertView is
 * never reused.
 */
package com.wellarex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.wellarex.model.DealCategoryItems;
import com.wellarex.bellefen.DealCategoryList;
import com.wellarex.bellefen.SearchActivity;
import com.custom.Configs;
import com.custom.adapters.ExpandableList;
import com.bellefen.R;

public class DealCategoryExpandableList extends ExpandableList {
	// Deal Category expandable list
	public DealCategoryExpandableList(final Context context) {
		super(context);
	}
	// Group header and title details
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {
		View v = null;

		// Type 1 is a section title
		if (getGroupType(groupPosition) == 1) {
			v = getInflater().inflate(R.layout.expandable_group_section, parent,
					false);
			final TextView tv = (TextView) v
					.findViewById(R.id.exGroupTitle);
			final ExpandableList.Header header = getGroupHeader(groupPosition);
			tv.setText(header.title);
		} else {
			v = getInflater().inflate(R.layout.expandable_group_header, parent, false);
			final TextView tv = (TextView) v
					.findViewById(R.id.exGroupTitle);
			final ExpandableList.Header header = getGroupHeader(groupPosition);
			tv.setText(header.title);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When the stored category list is missing, the default "[]" applies and the
					// tap does nothing. So headers open categories only after that list has been
					// saved.
					String dealCategory = AppConfig.storage.getString(SearchActivity.prefDealCategoryList(), "[]");
					if (!dealCategory.equals("[]")) {
						// header.sectionIndex is the group position of the section this header
						// sits under. That section's title, lower-cased, selects the category
						// type, and headerIndex then picks the category within that type.
						ExpandableList.Header sections = getGroupHeader(header.sectionIndex);
						DealCategoryItems dCategoryItems = new DealCategoryItems(DealCategoryItems.getCategoryByType(Configs.toLower(sections.title)));
						// The header's category id, title and sub-category list turned into a
						// string are passed with a fixed "0" as the last argument.
						DealCategoryList.show(getContext(), dCategoryItems.getCategoryId(header.headerIndex), header.title, dCategoryItems.getSubCategories(header.headerIndex).toString(), "0");
					}
				}
			});
			final TextView headerCount = (TextView) v
					.findViewById(R.id.exHeaderCount);
			headerCount.setText("(" + header.count + ")");
			// Icons appear only for a group with children. isExpanded then shows collapse and
			// hides expand, or the other way round, so exactly one of them is visible.
			final int count = getChildrenCount(groupPosition);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.expandableIcons);
			if (count > 0) {
				layout.setVisibility(View.VISIBLE);
				final ImageView expand = (ImageView) v.findViewById(R.id.exExpandIcon);
				final ImageView collapse = (ImageView) v.findViewById(R.id.exCollapseIcon);
				if (isExpanded) {
					expand.setVisibility(View.GONE);
					collapse.setVisibility(View.VISIBLE);
				} else {
					expand.setVisibility(View.VISIBLE);
					collapse.setVisibility(View.GONE); 
				}
			} else {
				layout.setVisibility(View.GONE);
			}
		}

		return v;
	}
	// Group title details
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {

		// A new view is inflated for each child, so scrolling through long groups builds a view
		// per row shown.
		final View v = getInflater().inflate(R.layout.expandable_group_item, parent, false);
		final TextView tv = (TextView) v
				.findViewById(R.id.exGroupItemTitle);
		final ExpandableList.ChildGroup child = (ExpandableList.ChildGroup) getChild(
				groupPosition, childPosition);
		tv.setText(child.title);
		final TextView childrenCount = (TextView) v.findViewById(R.id.exChildrenCount);
		childrenCount.setText("(" + child.count + ")");
		return v;
	}
	@Override
	public boolean isChildSelectable(final int groupPosition,
			final int childPosition) {
		// Every child row can be selected.
		return true;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
}
