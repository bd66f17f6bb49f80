/*
 * Shows the signed-in user's vouchers in a grid and opens a detail screen for a tapped voucher.
 * onCreate finds the views, creates an empty adapter and calls voucherListCall, which starts a
 * JSONParse request carrying the user id. voucherListWebResponse reads the "vouchers" array from a
 * reply and passes it to showVouchers, which either fills the grid or shows the empty message. The
 * checkLogin extra set by show decides whether the back key also reopens the last single deal.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.adapters.VoucherListAdapter;
import com.wellarex.model.UserDetails;
import com.wellarex.model.VoucherItems;
import com.bellefen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherList extends belleFenActivity {
	VoucherListAdapter adapter;
	VoucherItems items;
	GridView voucherList;
	TextView no_voucher_found;
	String checkLogin;
	boolean singleVoucherClicked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_list);
		context = this;
		
		Intent i = getIntent();
		checkLogin = i.getStringExtra("checkLogin");
		
		no_voucher_found = (TextView) findViewById(R.id.no_voucher_found);
		voucherList = (GridView) findViewById(R.id.vouchers_list);
		// The adapter exists before the request is sent, so showVouchers can append rows to it and
		// attach it to the grid.
		adapter = new VoucherListAdapter(context, R.layout.voucher_list_details);
		voucherListCall();	
	}

	public static void show(Context context, String checkLogin) {
		Intent i = new Intent(context, VoucherList.class);
		i.putExtra("checkLogin", checkLogin);
		context.startActivity(i);
	}
	
	public void showVouchers(final JSONArray vouchers, boolean loadData) {
		try {
			
			// An empty JSONArray prints as "[]", so an empty list shows the no-voucher message,
			// hides the grid and returns before any adapter or click listener is attached.
			if(vouchers.toString().equals("{}") || vouchers.toString().equals("[]")) {
				no_voucher_found.setVisibility(View.VISIBLE);
				voucherList.setVisibility(View.GONE);
				return;
			} else {
				// With loadData true, each array element becomes one VoucherItems row, appended in
				// array order. With false, whatever rows the adapter already holds are shown
				// unchanged.
				if(loadData) {
					for (int i = 0; i < vouchers.length(); i++) {
						adapter.addData(new VoucherItems(vouchers.getJSONObject(i)));
					}
				}				
			}
				voucherList.setAdapter(adapter);
				
				voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

						singleVoucherClicked = true;
						
						// The tap position indexes both the adapter and the vouchers array
						// captured by this listener. The two stay in step only while the adapter
						// rows follow the array one for one, starting at index 0.
						VoucherItems data = adapter.getItem(position);
						// Void vouchers have no detail screen
						if (!data.getStatus().equals("VOID")) {
							try {
								// The detail screen receives the voucher's raw JSON text and
								// parses it again itself, rather than receiving the VoucherItems
								// object.
								VoucherListSingle.show(context, vouchers.getJSONObject(position).toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} 
					}
				});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	public void voucherListCall() {
		
		JSONParse jParse = new JSONParse(this, false, UriList.get(UriList.VOUCHER_LIST_CALL), "Please wait...", "response", "VoucherList");
		
		// The user id from UserDetails is the only parameter added to the request.
		jParse.addParams("user_id", UserDetails.UserID(""));		
		jParse.execute(this);
	}

	public void voucherListWebResponse(JSONObject json, String node) {
		try {
			// The object under node must hold a "vouchers" array. If that key is missing, a
			// JSONException is printed and the screen stays as onCreate left it.
			JSONArray data = json.getJSONObject(node).getJSONArray("vouchers");
			showVouchers(data, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// checkLogin holds the extra that show put in the intent. For these two values,
			// leaving the list also reopens the single deal whose id config last stored.
			if(checkLogin.equals("checkVoucherLogin")||checkLogin.equals("checkSingleDealLogin")) {
				SingleDealList.show(context, config.getLastSingleDealId(), UserDetails.UserID(""), "1", "checkSingleDealLogin", "", false, false);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
		

	
	@Override
	protected void onStart() {
		super.onStart();
		// Screen tracking starts when the screen becomes visible, and onStop stops it.
		AppConfig.AnalyticsScreen(this, "Voucher List");
			
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppConfig.AnalyticsStop(this);		
	}

}
