package com.telsator.digimagkiosk.issue;

import android.content.DialogInterface;

import com.telsator.issues.IssueManager;

/***************************************************************************
 * Issue options listener: deletes the issue when the option is chosen.
 ***************************************************************************/
final class IssueOptionsListener implements DialogInterface.OnClickListener
{

	
	/*******************************************************************************
	 * Members
	 ******************************************************************************/
	
	// The IssueViewHolder that manages the dialog that owns this IssueOptionListener
	private IssueViewHolder issueView = null;
	
	
	
	/*******************************************************************************
	 * Methods
	 ******************************************************************************/
	
	IssueOptionsListener(final IssueViewHolder view)
	{
		this.issueView = view;
	}


	/**
	 * The dialog lists a single option, so any position means delete. The issue is read from the
	 * holder at click time, not when the dialog was shown.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int position)
	{
		IssueManager.deleteIssue(issueView.readerContext, issueView.issue);
	}
	
	
}
