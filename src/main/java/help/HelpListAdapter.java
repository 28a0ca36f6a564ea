/*
 * Shows question-and-answer pairs in an expandable list. Each question is a group row, and its
 * answer is that group's single child row. The constructor copies the map's keys and values into
 * two lists, so index i in both lists belongs to the same entry. Every getter looks up those lists
 * by group position, and one helper builds both kinds of row, reusing a recycled view when it is
 * given one.
 */
package help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One group per question, in the map's order, each with its answer as the only child.
 */
class HelpListAdapter extends BaseExpandableListAdapter {

	private final List<String> questions;
	private final List<String> answers;

	HelpListAdapter(LinkedHashMap<String, String> questionAnswers) {
		// A LinkedHashMap gives keySet() and values() in the same insertion order, which keeps
		// questions and answers aligned. The copies also stop later changes to the map from
		// reaching the adapter.
		this.questions = new ArrayList<>(questionAnswers.keySet());
		this.answers = new ArrayList<>(questionAnswers.values());
	}

	@Override
	public int getGroupCount() {
		return questions.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return questions.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because every group has exactly one child.
		return answers.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions. They stay stable because the lists never change after construction.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return textView(convertView, parent, android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return textView(convertView, parent, android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answer rows cannot be selected. Groups still expand and collapse.
		return false;
	}

	private static View textView(View convertView, ViewGroup parent, int layout, String text) {
		// A recycled row is only given new text. The cast needs the layout root to be a TextView,
		// which both built-in layouts used here have.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
		view.setText(text);
		return view;
	}
}
