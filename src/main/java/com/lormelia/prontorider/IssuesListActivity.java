/*
 * Shows nine issue rows for an order, relabels and hides them according to the "tab" extra and
 * AppState.issueType, and opens IssueDetailsActivity for the tapped row. onCreate attaches all the
 * click handlers first and only then reads the tab and rewrites the labels. This order works
 * because each handler reads its row's TextView text and the tab field when it is clicked, not
 * when it is attached. Pressing the system back button also resets the shared AppState.category to
 * an empty string.
 */
package com.lormelia.prontorider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormelia.prontorider.session.AppState;

public class IssuesListActivity extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Order number from the launching intent's "order_num" extra, forwarded unchanged to every
	 * issue detail screen.
	 */
	private String orderNum;
	/**
	 * Starts empty so that, when the intent carries no extras at all, the label chain below
	 * reaches its final branch and the layout's own labels and all nine rows stay as they are.
	 */
	private String tab = "";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared after the default back handling runs; the on-screen back button calls finish()
		// directly and leaves AppState.category untouched.
		AppState.category = "";
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_issues_list );

		orderNum = getIntent().getStringExtra( "order_num" );
		findViewById( R.id.btnBack ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish();
			}
		} );

		// The nine handlers build the same intent and differ only in which row's TextView supplies
		// "text". The text is read at click time, so the relabeled issue is sent rather than the
		// layout default, and "text2" is always empty.
		findViewById( R.id.issue_1 ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent i = new Intent( IssuesListActivity.this, IssueDetailsActivity.class );
				i.putExtra( "order_num", orderNum );
				i.putExtra( "text", ( (TextView) findViewById( R.id.txtIssue_1 ) ).getText().toString() );
				i.putExtra( "text2", "" );
				// Read when clicked, after onCreate has replaced tab from the extras, so the
				// details screen receives the current category rather than the initial empty
				// value.
				i.putExtra( "tab", tab );
				startActivity( i );
			}
		} );
		findViewById( R.id.issue_2 ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent i = new Intent( IssuesListActivity.this, IssueDetailsActivity.class );
				i.putExtra( "order_num", orderNum );
				i.putExtra( "text", ( (TextView) findViewById( R.id.txtIssue_2 ) ).getText().toString() );
				i.putExtra( "text2", "" );
				i.putExtra( "tab", tab );
				startActivity( i );
			}
		} );
		findViewById( R.id.issue_3 ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent i = new Intent( IssuesListActivity.this, IssueDetailsActivity.class );
				i.putExtra( "order_num", orderNum );
				i.putExtra( "text", ( (TextView) findViewById( R.id.txtIssue_3 ) ).getText().toString() );
				i.putExtra( "text2", "" );
				i.putExtra( "tab", tab );
				startActivity( i );
			}
		} );
		findViewById( R.id.issue_4 ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent i = new Intent( IssuesListActivity.this, IssueDetailsActivity.class );
				i.putExtra( "order_num", orderNum );
				i.putExtra( "text", ( (TextView) findViewById( R.id.txtIssue_4 ) ).getText().toString() );
				i.putExtra( "text2", "" );
				i.putExtra( "tab", tab );
				startActivity( i );
			}
		} );
		findViewById( R.id.issue_5 ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent i = new Intent( IssuesListActivity.this, IssueDetailsActivity.class );
				i.putExtra( "order_num", orderNum );
				i.putExtra( "text", ( (TextView) findViewById( R.id.txtIssue_5 ) ).getText().toString() );
				i.putExtra( "text2", "" );
				i.putExtra( "tab", tab );
				startActivity( i );
			}
		} );
		findViewById( R.id.issue_6 ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent i = new Intent( IssuesListActivity.this, IssueDetailsActivity.class );
				i.putExtra( "order_num", orderNum );
				i.putExtra( "text", ( (TextView) findViewById( R.id.txtIssue_6 ) ).getText().toString() );
				i.putExtra( "text2", "" );
				i.putExtra( "tab", tab );
				startActivity( i );
			}
		} );
		findViewById( R.id.issue_7 ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent i = new Intent( IssuesListActivity.this, IssueDetailsActivity.class );
				i.putExtra( "order_num", orderNum );
				i.putExtra( "text", ( (TextView) findViewById( R.id.txtIssue_7 ) ).getText().toString() );
				i.putExtra( "text2", "" );
				i.putExtra( "tab", tab );
				startActivity( i );
			}
		} );
		findViewById( R.id.issue_8 ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent i = new Intent( IssuesListActivity.this, IssueDetailsActivity.class );
				i.putExtra( "order_num", orderNum );
				i.putExtra( "text", ( (TextView) findViewById( R.id.txtIssue_8 ) ).getText().toString() );
				i.putExtra( "text2", "" );
				i.putExtra( "tab", tab );
				startActivity( i );
			}
		} );
		findViewById( R.id.issue_9 ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent i = new Intent( IssuesListActivity.this, IssueDetailsActivity.class );
				i.putExtra( "order_num", orderNum );
				i.putExtra( "text", ( (TextView) findViewById( R.id.txtIssue_9 ) ).getText().toString() );
				i.putExtra( "text2", "" );
				i.putExtra( "tab", tab );
				startActivity( i );
			}
		} );

		// Read only after the handlers are attached; without extras, tab keeps its empty default.
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			tab = extras.getString( "tab" );
		}

		// Each branch writes labels into the first rows and hides the rest. Branches that fill row
		// 7 or 8 return early so the shared hiding step at the end does not remove them. For
		// example, "pickup" shows rows 1 to 8 and hides only row 9.
		if ( tab.equals( "pickup" ) ) {
			( (TextView) findViewById( R.id.txtIssue_1 ) ).setText( "Incorrect Address" );
			( (TextView) findViewById( R.id.txtIssue_2 ) ).setText( "Unable to find location" );
			( (TextView) findViewById( R.id.txtIssue_3 ) ).setText( "Sender is unable to give item" );
			( (TextView) findViewById( R.id.txtIssue_4 ) ).setText( "Sender is unavailable" );
			( (TextView) findViewById( R.id.txtIssue_5 ) ).setText( "Sender need more time to give parcel" );
			( (TextView) findViewById( R.id.txtIssue_6 ) ).setText( "Mistakenly marked pick up" );
			( (TextView) findViewById( R.id.txtIssue_7 ) ).setText( "Packaging is not proper" );
			( (TextView) findViewById( R.id.txtIssue_8 ) ).setText( "Over weight (above 7 kgs)" );
			findViewById( R.id.issue_9 ).setVisibility( View.GONE );
			return;
		} else if ( tab.equals( "dropoff" ) ) {
			( (TextView) findViewById( R.id.txtIssue_1 ) ).setText( "Incorrect Address" );
			( (TextView) findViewById( R.id.txtIssue_2 ) ).setText( "Unable to find location" );
			( (TextView) findViewById( R.id.txtIssue_3 ) ).setText( "Receiver not home - unable to receive item" );
			( (TextView) findViewById( R.id.txtIssue_4 ) ).setText( "Receiver wants to change DO address" );
			( (TextView) findViewById( R.id.txtIssue_5 ) ).setText( "Mistakenly marked drop off" );
			// Hides row 6 here and falls through to the trailing step, which hides 7 to 9, leaving
			// rows 1 to 5.
			findViewById( R.id.issue_6 ).setVisibility( View.GONE );
		} else if ( tab.equals( "payment" ) && AppState.issueType.equals( "Order" ) ) {
			( (TextView) findViewById( R.id.txtIssue_1 ) ).setText( "Sender requested to change payment method" );
			( (TextView) findViewById( R.id.txtIssue_2 ) ).setText( "Sender needs payment" );
			( (TextView) findViewById( R.id.txtIssue_3 ) ).setText( "Minimum COP not available" );
			( (TextView) findViewById( R.id.txtIssue_4 ) ).setText( "Sender will give payment later - new order ticket" );
			( (TextView) findViewById( R.id.txtIssue_5 ) ).setText( "Receiver requested to change payment method" );
			( (TextView) findViewById( R.id.txtIssue_6 ) ).setText( "Receiver wants to give payment later - new order ticket" );
			( (TextView) findViewById( R.id.txtIssue_7 ) ).setText( "Receiver needs proper change (not ready with rider)" );
			( (TextView) findViewById( R.id.txtIssue_8 ) ).setText( "Receiver has given funds to add to wallet for client" );
			( (TextView) findViewById( R.id.txtIssue_9 ) ).setText( "Sender / Receiver not giving payment as per Order Ticket" );
			// All nine rows carry payment issues for an order, so nothing is hidden and the
			// trailing step is skipped.
			return;
		} else if ( tab.equals( "payment" ) && AppState.issueType.equals( "General" ) ) {
			( (TextView) findViewById( R.id.txtIssue_1 ) ).setText( "Settlement delayed as Cashier not available" );
			( (TextView) findViewById( R.id.txtIssue_2 ) ).setText( "Settlement amount shown in app is not as per cash given" );
			( (TextView) findViewById( R.id.txtIssue_3 ) ).setText( "Account balances not correct" );
			// Hides 4 to 6 here; the trailing step hides 7 to 9, leaving three rows.
			findViewById( R.id.issue_4 ).setVisibility( View.GONE );
			findViewById( R.id.issue_5 ).setVisibility( View.GONE );
			findViewById( R.id.issue_6 ).setVisibility( View.GONE );
		} else if ( tab.equals( "shift" ) ) {
			( (TextView) findViewById( R.id.txtIssue_1 ) ).setText( "Shift Earnings not correct" );
			( (TextView) findViewById( R.id.txtIssue_2 ) ).setText( "Shift Availability not correct" );
			( (TextView) findViewById( R.id.txtIssue_3 ) ).setText( "Late/Super late not correctly marked" );
			( (TextView) findViewById( R.id.txtIssue_4 ) ).setText( "Shift order distances are incorrect" );
			( (TextView) findViewById( R.id.txtIssue_5 ) ).setText( "Early Leave for today's shift" );
			( (TextView) findViewById( R.id.txtIssue_6 ) ).setText( "Unexpected emergency - cannot complete today's orders" );
		} else if ( tab.equals( "other" ) && AppState.issueType.equals( "General" ) ) {
			( (TextView) findViewById( R.id.txtIssue_1 ) ).setText( "App is crashing" );
			( (TextView) findViewById( R.id.txtIssue_2 ) ).setText( "Tomorrow shift - leave required" );
			// Together with the trailing step this leaves only rows 1 and 2; the "Order" variant
			// below does the same with different labels.
			findViewById( R.id.issue_3 ).setVisibility( View.GONE );
			findViewById( R.id.issue_4 ).setVisibility( View.GONE );
			findViewById( R.id.issue_5 ).setVisibility( View.GONE );
			findViewById( R.id.issue_6 ).setVisibility( View.GONE );
		} else if ( tab.equals( "other" ) && AppState.issueType.equals( "Order" ) ) {
			( (TextView) findViewById( R.id.txtIssue_1 ) ).setText( "MP orders pick up late therefore delays" );
			( (TextView) findViewById( R.id.txtIssue_2 ) ).setText( "Unexpected issue - can't complete order. Need help" );
			findViewById( R.id.issue_3 ).setVisibility( View.GONE );
			findViewById( R.id.issue_4 ).setVisibility( View.GONE );
			findViewById( R.id.issue_5 ).setVisibility( View.GONE );
			findViewById( R.id.issue_6 ).setVisibility( View.GONE );
		} else {
			// Any other combination keeps the layout's labels and shows all nine rows, for example
			// "payment" with an issueType other than "Order" or "General".
			return;
		}

		// hide the unused trailing issues
		findViewById( R.id.issue_7 ).setVisibility( View.GONE );
		findViewById( R.id.issue_8 ).setVisibility( View.GONE );
		findViewById( R.id.issue_9 ).setVisibility( View.GONE );
	}
}
