/*
 * Feeds an ExpandableListView with area names as groups and, under each area, its counters as rows
 * showing name and address. The two lists are parallel: children.get(i) holds the counters of
 * groups.get(i), and every count, item and view lookup indexes both by the same group position.
 * setItemData replaces both references together and does not call notifyDataSetChanged itself.
 */
package torvatia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import torvatia.android.activity.R;
import torvatia.android.dao.CounterInfo;

/**
 * 分行列表: 组为地区名称, 子项为该地区的门店(名称及地址)
 */
public class BranchListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	List<String> groups;
	List<List<CounterInfo>> children;

	public BranchListAdapter(Context context, List<String> groups, List<List<CounterInfo>> children) {
		// The inflater is taken once from the context and reused for every group and child row.
		mInflater = LayoutInflater.from(context);
		setItemData(groups, children);
	}

	/**
	 * Only the references are kept, with no copy, so later changes to the passed lists show
	 * through the adapter.
	 */
	public void setItemData(List<String> groups, List<List<CounterInfo>> children) {
		this.groups = groups;
		this.children = children;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		// The group position indexes both lists, so children needs at least as many entries as
		// groups.
		return children.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position inside its group, so rows of different groups share ids;
		// hasStableIds returns false for the list.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row keeps its old texts until they are set below, so every field shown must
		// be set on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.branch_parent, parent, false);
		}
		((TextView) convertView.findViewById(R.id.branchParent)).setText(groups.get(groupPosition));
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.branch_child, parent, false);
		}
		CounterInfo counterInfo = children.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.branchChild)).setText(counterInfo.getCounterName());
		((TextView) convertView.findViewById(R.id.branchChildAddress)).setText(counterInfo.getCounterAddress());
		return convertView;
	}

	// 子项可选, 点击才会传给页面的 OnChildClickListener
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
