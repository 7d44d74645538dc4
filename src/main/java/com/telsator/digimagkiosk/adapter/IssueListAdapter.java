package com.telsator.digimagkiosk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.issue.IssueViewHolder;
import com.telsator.digimagsolution.R;
import com.telsator.issuecallbacks.LibraryHost;
import static com.telsator.log.CustomObjectsReader.logDebug;
import com.telsator.reader.auth.ReaderContext;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
 * Handles the icons for the issues in the library screen.
 ***************************************************************************/
public final class IssueListAdapter extends BaseAdapter implements AbsListView.RecyclerListener
{

	
	/*******************************************************************************
	 * Members
	 ******************************************************************************/
	
	// The issue list that is displayed in this adapters view.
	private List<Issue> issues;
	
	private ReaderContext readerContext;
	
	// Callback to give back to the IssueViewHolder objects
	private LibraryHost issueOpener;
	
	
	
	/*******************************************************************************
	 * Methods
	 ******************************************************************************/
	
	public IssueListAdapter(final ReaderContext context, final LibraryHost anIssueOpener)
	{
		// Starts empty so getCount returns 0 until setIssues is first called.
		issues = new ArrayList<Issue>();

		this.readerContext = context;
		
		issueOpener = anIssueOpener;
	}
	
	/**
	 * Get the issue at the specified position.
	 * 
	 * @param pos The position of the issue in the list.
	 * @return the {@link Issue} at the requested position.
	 */
	private Issue getIssue(final int pos)
	{
		return issues.get(pos);
	}
	
	/**
	 * Replaces the internally managed list with the provided one.
	 * 
	 * @param someIssues The new list of issues.
	 */
	public final void setIssues(final List<Issue> someIssues)
	{
		// The given list is kept by reference, not copied. Later changes to it reach the view only
		// after another notifyDataSetChanged.
		issues = someIssues;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return issues.size();
	}

	@Override
	public final Object getItem(final int position)
	{
		return getIssue(position);
	}

	@Override
	public final long getItemId(final int position)
	{
		// Ids come from the issue rather than the position, so a row keeps its id when the list
		// order changes.
		return getIssue(position).getId();
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent)
	{
		logDebug("LibraryAdapter", "getView(" + position + ") called");
		final Issue issue = getIssue(position);
		
		// A holder is created once per inflated view and stored as its tag. Recycled views reuse
		// it, and setIssue rebinds it to the new issue.
		if(convertView == null)
		{
			convertView = View.inflate(readerContext.getContext(), R.layout.libraryissueview, null);
			convertView.setTag(new IssueViewHolder(readerContext, issueOpener, convertView));
		}
		
		final IssueViewHolder issueView = (IssueViewHolder) convertView.getTag();
		issueView.setIssue(issue);
		
		return issueView.getItemView();
	}

	/**
	 * Detaching the issue unbinds its download and cover listeners. Without this a scrapped view
	 * would keep receiving updates for an issue it no longer shows.
	 */
	@Override
	public final void onMovedToScrapHeap(final View view)
	{
		((IssueViewHolder) view.getTag()).setIssue(null);
	}
	
	
}
