/*
 * Lists the rider's orders for one shift and lets the user filter them to all, late or super-late.
 * Every onResume calls loadOrders, which empties both lists and fetches the history for the
 * current rider and the "shiftid" extra. allOrders keeps the full result while orders is the list
 * the adapter shows. The filter buttons rebuild orders from allOrders, and tapping a row opens
 * OrderDetailsActivity with values from that row.
 */
package com.lormelia.prontorider;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lormelia.prontorider.adapter.OrderHistoryAdapter;
import com.lormelia.prontorider.model.DeliveryDetails;
import com.lormelia.prontorider.session.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends BaseActivity {

	private final ApiClient apiClient = ApiClient.getInstance();
	private OrderHistoryAdapter orderAdapter;
	/**
	 * Backing list of the adapter. It is changed in place and then followed by
	 * notifyDataSetChanged, because the adapter was built on this same list object.
	 */
	private List<DeliveryDetails> orders;
	/**
	 * Full result of the last fetch, kept so filters can be applied and undone without another
	 * request.
	 */
	private List<DeliveryDetails> allOrders;
	private TextView emptyView;

	private void loadOrders() {

		HashMap<String, String> params = new HashMap <>();

		// Both lists are emptied and the adapter refreshed before the request, so stale rows
		// disappear while it is pending and stay gone if it fails.
		orders.clear();
		allOrders.clear();
		orderAdapter.notifyDataSetChanged();
		( (TextView) findViewById( R.id.emmpty ) ).setText( "" );

		// If the extra is missing, the value is null and string concatenation puts the text "null"
		// into the request path.
		String shift_id = getIntent().getStringExtra( "shiftid" );

		apiClient.get( this, "v3/rider/order_history/" + AppState.rider.getUserId() + "/" + shift_id, params, new ApiCallback() {
			@Override
			public void onSuccess( String result ) {

				int cash, delivery_charge;

				try {
					JSONObject jo = new JSONObject( result );
					JSONArray items = jo.getJSONArray( "items" );
					for ( int i = 0; i < items.length(); i++ ) {
						JSONObject order = items.getJSONObject( i );

						// Missing COP or COD fields count as 0 instead of raising a JSONException;
						// the other fields read with get methods are required, and any missing one
						// stops parsing.
						delivery_charge = (order.has("COP") ) ? order.getInt( "COP" ) : 0; // COP
						cash = (order.has("COD") ) ? order.getInt( "COD" ) : 0; // COD

						DeliveryDetails or = new DeliveryDetails(
								String.valueOf(order.getInt( "ticket_id" )),
								order.getString("order_id"),
								order.getString("status"),
								order.getString("client_name"),
								order.getString("sender_name"),
								order.getString("receiver_name"),
								order.getString("pickup_timestamp"),
								order.getString("dropoff_timestamp"),
								order.getString("f_status"),
								String.valueOf(order.getInt( "delivery_type" ) ),
								order.getString( "delivery_type_name" ),
								order.getString( "pick_area" ),
								order.getString( "drop_off_area" ),
								String.valueOf( order.getInt("amount") ),
								order.getString("pickup_date"),
								order.getString("dropoff_date"),
								cash,
								delivery_charge);
								// Several values go into setters whose names differ from the JSON
								// keys. The late filters below depend on pickup_status being
								// stored through setCancelReason and dropoff_status through
								// setStopName.
								or.setRiderId( order.getString("distance") );
								or.setNotes( order.optString("pickup_late_time","") );
								or.setCancelReason( order.optString("pickup_status","") );
								or.setReference( order.optString("dropoff_late_time","") );
								or.setStopName( order.optString("dropoff_status","") );
								// Missing arrival fields become the literal string "null", not an
								// empty string.
								or.setDeliveryNote(order.optString("pickup_arrived", "null"));
								or.setSignature(order.optString("dropoff_arrived", "null"));
								orders.add( or );
					}
					// An empty items array shows "No Records Found"; otherwise the text cleared in
					// loadOrders stays empty.
					if(items.length() == 0) {
						emptyView = ((TextView) findViewById (R.id.emmpty));
						emptyView.setText("No Records Found");
					}

				} catch ( JSONException e ) {

					e.printStackTrace();
					// Items parsed before the failing one remain in orders and are still copied
					// into allOrders below.
					Toast.makeText( OrderHistoryActivity.this, e.toString(), Toast.LENGTH_SHORT ).show();
				}


				// Runs after the try block, so allOrders mirrors whatever orders holds once the
				// response is handled, including a partial parse.
				allOrders.addAll( orders );

				orderAdapter.notifyDataSetChanged();

			}

			@Override
			public void onError( String error ) {
				// The lists were already cleared in loadOrders, so an error leaves an empty list
				// with the message shown.
				emptyView = ((TextView) findViewById (R.id.emmpty));
				orderAdapter.notifyDataSetChanged();
				emptyView.setText("No Records Found");
			}
		} );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_orders );

		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
			getWindow().setStatusBarColor( ContextCompat.getColor( this, R.color.black ) );
		}

		ListView mListView = (ListView) findViewById( R.id.Order_list );
		// Both lists are created here, before onResume first calls loadOrders, which clears them
		// and so needs them non-null.
		orders = new ArrayList <>();
		allOrders = new ArrayList <>();
		orderAdapter = new OrderHistoryAdapter( this, orders);
		mListView.setAdapter( orderAdapter );

		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView <?> parent, View view, int position, long id ) {
				// Each extra key is filled from a specific DeliveryDetails getter whose name
				// differs from the key; keep these pairings when changing either class. position
				// indexes orders, the possibly filtered list on screen, not allOrders.
				Intent details = new Intent( getApplicationContext(), OrderDetailsActivity.class );
				details.putExtra( "id", orders.get( position ).getCustomerName() );
				details.putExtra( "status", orders.get( position ).getPickupAddress() );
				details.putExtra( "type", orders.get( position ).getDropAddress() );
				details.putExtra( "ticket_id", orders.get( position ).getOrderId() );
				details.putExtra( "f_status", orders.get( position ).getStatus() );
				details.putExtra( "last_activity", "history" );
				details.putExtra( "pickup_cash", String.valueOf(orders.get( position ).getDistance()) );
				details.putExtra( "dropoff_cash", String.valueOf(orders.get( position ).getPriority()) );
				startActivity( details );
			}
		} );

		ImageView btnBack = (ImageView) findViewById( R.id.btnBack );
		btnBack.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish();
			}
		} );

		TextView viewTitle = (TextView) findViewById( R.id.txt_title );
		viewTitle.setText( "Order History" );

		final LinearLayout btnAll = (LinearLayout) findViewById(R.id.btn_all);
		final LinearLayout btnLate = (LinearLayout) findViewById( R.id.btn_late );
		final LinearLayout btnSuperLate = (LinearLayout) findViewById( R.id.btn_super_late );

		findViewById( R.id.btn_all ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Restores the full list from allOrders without another request.
				orders.clear();
				orders.addAll(allOrders);
				orderAdapter.notifyDataSetChanged();
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

					btnAll.setBackgroundTintList( ColorStateList.valueOf( ContextCompat.getColor( OrderHistoryActivity.this, R.color.white ) ) );
					btnLate.setBackgroundTintList( ColorStateList.valueOf(  ContextCompat.getColor( OrderHistoryActivity.this, R.color.back_grey ) ) );
					btnSuperLate.setBackgroundTintList( ColorStateList.valueOf(  ContextCompat.getColor( OrderHistoryActivity.this, R.color.back_grey ) ) );
				}
			}
		} );

		findViewById( R.id.btn_late ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				orders.clear();
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
					btnAll.setBackgroundTintList( ColorStateList.valueOf( ContextCompat.getColor( OrderHistoryActivity.this, R.color.back_grey ) ) );
					btnLate.setBackgroundTintList( ColorStateList.valueOf( ContextCompat.getColor( OrderHistoryActivity.this, R.color.white ) ) );
					btnSuperLate.setBackgroundTintList( ColorStateList.valueOf( ContextCompat.getColor( OrderHistoryActivity.this, R.color.back_grey ) ) );
				}
				// equalsIgnoreCase compares whole strings, so an order matches only when its
				// pickup or dropoff status is exactly "late" in any letter case; "superlate"
				// orders are not included.
				for(DeliveryDetails dd: allOrders){
					if(dd.getCancelReason().equalsIgnoreCase("late") || dd.getStopName().equalsIgnoreCase("late")){
						orders.add(dd);
					}
				}
				orderAdapter.notifyDataSetChanged();
			}
		} );

		findViewById( R.id.btn_super_late ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				orders.clear();
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
					btnAll.setBackgroundTintList( ColorStateList.valueOf(  ContextCompat.getColor( OrderHistoryActivity.this, R.color.back_grey ) ) );
					btnLate.setBackgroundTintList( ColorStateList.valueOf(  ContextCompat.getColor( OrderHistoryActivity.this, R.color.back_grey ) ) );
					btnSuperLate.setBackgroundTintList( ColorStateList.valueOf(  ContextCompat.getColor( OrderHistoryActivity.this, R.color.white ) ) );
				}
				for(DeliveryDetails dd: allOrders){
					// Same rule as the late filter, but matching "superlate" exactly, so orders
					// marked only "late" are left out.
					if(dd.getCancelReason().equalsIgnoreCase("superlate") || dd.getStopName().equalsIgnoreCase("superlate")){
						orders.add(dd);
					}
				}
				orderAdapter.notifyDataSetChanged();
			}
		} );

		findViewById( R.id.container_filters ).setVisibility( View.VISIBLE );
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so the list reflects the server's latest history
		// for this shift.
		loadOrders();

	}

}
