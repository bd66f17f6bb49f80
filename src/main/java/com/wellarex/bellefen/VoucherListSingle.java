/*
 * Shows the details of one voucher, which arrives as JSON text in the "data" extra set by show.
 * onCreate parses that text into a VoucherItems object and picks a layout from the shippable flag.
 * A shippable voucher gets its offer text, shipping address and fine print. Any other voucher gets
 * its status, numbers, fine print, redemption link and instructions, plus a location block. The
 * location block lists addresses and a phone row, each opening a map search or a call when tapped.
 * When Play services are available, it also draws markers through showGoogleMap, which reuses the
 * address labels already built in mapAddressAdapter, so it must run after that adapter is filled.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.app.config.AppData;
import com.wellarex.adapters.ImageTextAdapter;
import com.wellarex.model.ImageTextItems;
import com.wellarex.model.VoucherItems;
import com.custom.Configs;
import com.custom.IntentView;
import com.google.android.gms.maps.SupportMapFragment;
import com.bellefen.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherListSingle extends belleFenActivity {
	/**
	 * Parsed once in onCreate and read later by the click listeners and by showGoogleMap.
	 */
	VoucherItems items;
	/**
	 * Created only when the first place has a name. It stays null otherwise, which is why
	 * showGoogleMap builds its own label in that case.
	 */
	ImageTextAdapter mapAddressAdapter;
	/**
	 * Set to true by each map-search, call and redemption-link tap.
	 */
	boolean webLinkClicked = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		context = this; 
		
		Intent i = getIntent();
		String data = i.getStringExtra("data");
		
		try {
			// If the extra is not valid JSON, the JSONException is printed and none of the code
			// below runs, including setContentView.
			items = new VoucherItems(new JSONObject(data));
			// The flag is compared as the text "1". Any other value, including "0", takes the
			// non-shippable layout.
			if(items.isShippable().equals("1")) {
				setContentView(R.layout.voucher_list_single_shippable);
				
				TextView offer_text = (TextView) findViewById(R.id.offer_text);
				offer_text.setText(AppConfig.replaceString(items.getOfferText()));
				
				// Screen tracking happens here, once the offer text is known, rather than in
				// onStart.
				AppConfig.AnalyticsScreen(context, AppConfig.replaceString(items.getOfferText())+" - Voucher Details");			//Google Analytics
				
				TextView shipping_address = (TextView) findViewById(R.id.shipping_address);
				String shipping_address_text = "";
					// The address is written only when a first name is present. Its five lines are
					// name, street, "city, state", zip and country, each ending in a newline.
					if(!items.getShippingFirstName().equals("")) {
						shipping_address_text = shipping_address_text + items.getShippingFirstName() + " " + items.getShippingLastName() + "\n";	
						shipping_address_text = shipping_address_text + items.getShippingAddress1() + "\n"; 
						shipping_address_text = shipping_address_text + items.getShippingCity() + ", " + items.getShippingState() + "\n";
						shipping_address_text = shipping_address_text + items.getShippingZip() + "\n";
						shipping_address_text = shipping_address_text + items.getShippingCountry() + "\n";
						shipping_address.setText(shipping_address_text);
					}
					// Fields equal to the text "null" are treated as absent throughout. Carriage
					// returns in the fine print become <br> tags before Html.fromHtml renders it,
					// so each one shows as a line break.
					if (!items.getFinePrint().equals("null")) {
						TextView terms_details = (TextView) findViewById(R.id.terms_details);
						String finePrint = AppConfig.replaceString(items.getFinePrint(), "\r", "<br>");
						
						terms_details.setText(Html.fromHtml(AppConfig.replaceString(finePrint)));
					}
			} else {
				setContentView(R.layout.voucher_list_single);
				
				TextView merchant_name = (TextView) findViewById(R.id.merchant_name);
					merchant_name.setText(items.getMerchant());
				
			TextView default_top_text = (TextView) findViewById(R.id.default_top_text);
				// The voucher text is preferred. The offer text is used only when the voucher text
				// is "null". If both are "null", the layout's own text stays.
				if(!items.getVoucherText().equals("null")) {
					default_top_text.setText(AppConfig.replaceString(items.getVoucherText()));
				} else if(!items.getOfferText().equals("null")) {
					default_top_text.setText(AppConfig.replaceString(items.getOfferText()));
				}
				
				//................ Google Analytics
				
				String defaultText = default_top_text.getText().toString(); 
				
				// The tracked screen name comes from whatever the top text ended up showing.
				// Nothing is tracked when it is empty.
				if (!defaultText.equals("")) {
					AppConfig.AnalyticsScreen(context, defaultText + " - Voucher Details");
				}
			
				//................ End of Google Analytics
				
				String status = items.getStatus();
				 

				
				TextView voucher_status = (TextView) findViewById(R.id.voucher_status);
				TextView status_text = (TextView) findViewById(R.id.status_text);
				// ACTIVE shows the status with its expiration. VOID hides the status label and
				// shows the notes. REDEEMED shows when it was redeemed. EXPIRED hides the detail
				// line. Any other status leaves both views as the layout defines them.
				if(status.equals("ACTIVE")) {
					voucher_status.setText(status);
					status_text.setText(items.getExpiration());
				} else if (status.equals("VOID")) {
					voucher_status.setVisibility(View.GONE);
					if(!items.getNotes().equals("null")) {
						status_text.setText(AppConfig.replaceString(items.getNotes()));
					}					
				} else if (status.equals("REDEEMED")) {
					voucher_status.setText(status);
					if(!items.getRedeemedAt().equals("null")) {
						status_text.setText(items.getRedeemedAt());
					}					
				} else if (status.equals("EXPIRED")) {
					voucher_status.setText(status);
					status_text.setVisibility(View.GONE);
				}
				
				// The voucher number, deal option and tracking number rows are hidden by default
				// and made visible only when their value is present.
				if(!items.getVoucherNumber().equals("null")) {
					TextView voucher_number_text = (TextView) findViewById(R.id.voucher_number_text);
						voucher_number_text.setVisibility(View.VISIBLE);
					TextView voucher_number = (TextView) findViewById(R.id.voucher_number);
						voucher_number.setVisibility(View.VISIBLE);
						voucher_number.setText(items.getVoucherNumber());
				}
				
				if(!items.getDealOption().equals("null")) {
					TextView option_text = (TextView) findViewById(R.id.option_text);
						option_text.setVisibility(View.VISIBLE);
					TextView deal_option = (TextView) findViewById(R.id.deal_option);
						deal_option.setVisibility(View.VISIBLE);
						deal_option.setText(items.getDealOption());
				}
				
				if(!items.getTrackingNumber().equals("null")) {
					TextView tracking_number_text = (TextView) findViewById(R.id.tracking_number_text);
						tracking_number_text.setVisibility(View.VISIBLE);
					TextView tracking_number = (TextView) findViewById(R.id.tracking_number);
						tracking_number.setVisibility(View.VISIBLE);
						tracking_number.setText(items.getTrackingNumber());
				}
				
				if (!items.getFinePrint().equals("null")) {
					TextView terms_details = (TextView) findViewById(R.id.terms_details);
					String finePrint = AppConfig.replaceString(items.getFinePrint(), "\r", "<br>");
					
					terms_details.setText(Html.fromHtml(AppConfig.replaceString(finePrint)));
				} 
				
				
				

				// The valid-at point takes priority. It is used only when both coordinates are
				// neither empty nor "null". Otherwise the block falls back to the location list,
				// checking only location 0.
				if(!items.getValidAtLongitude().equals("") && !items.getValidAtLatitude().equals("") 
						&& !items.getValidAtLongitude().equals("null") && !items.getValidAtLatitude().equals("null")) {
				LinearLayout map_location_wrapper = (LinearLayout) findViewById(R.id.map_location_wrapper);
					map_location_wrapper.setVisibility(View.VISIBLE);
					
					// The address list is built only when a name is present, and it has exactly
					// one row here.
					if(!items.getValidAtName().equals("")) {
						ListView locations_address = (ListView) findViewById(R.id.locations_address);
						mapAddressAdapter = new ImageTextAdapter(context);
						mapAddressAdapter.setHtmlText(true);
						
						String dealAddress = "";		
							if(!items.getValidAtName().equals("")) {
								dealAddress = dealAddress + "<b>" + items.getValidAtName() + "</b>,<br>";
							} 
							if(!items.getValidAtAddress1().equals("")) {
								dealAddress = dealAddress + items.getValidAtAddress1()+ ",<br>";
							}				
							// The second address line is included only when the app's country is
							// the UK.
							if(AppConfig.getCountryName().equals(AppData.COUNTRY_UK) && !items.getValidAtAddress2().equals("")) {
								dealAddress = dealAddress + items.getValidAtAddress2()+ ",<br>";
							}				
							// For example, state "CA" and zip "90210" give "CA, 90210,<br>". With
							// no zip, the same line is just "CA,<br>".
							if(!items.getValidAtState().equals("") || !items.getValidAtZip().equals("")) {
								dealAddress = dealAddress + items.getValidAtState();
								if(!items.getValidAtZip().equals("")) {
									dealAddress = dealAddress + ", " + items.getValidAtZip();	
								}
								dealAddress = dealAddress + ",<br>";
							}
							if(!items.getValidAtCountry().equals("")) {
								dealAddress = dealAddress + items.getValidAtCountry() + "<br>";
							}
						
						mapAddressAdapter.addData(new ImageTextItems(R.drawable.ic_action_directions, dealAddress));
						
					 locations_address.setAdapter(mapAddressAdapter);
					 Configs.setListViewHeightBasedOnChildren(locations_address);
					 locations_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			                @Override
			                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			                	webLinkClicked = true;	
			                	ImageTextItems data = mapAddressAdapter.getItem(position);
			                	// Turns the HTML label into a plain search query by swapping the
			                	// <br>, <b> and </b> tags for spaces.
			                	String address_query = AppConfig.replaceString(data.getText(), "<br>", " ");
			                	address_query = AppConfig.replaceString(address_query, "<b>", " ");
			                	address_query = AppConfig.replaceString(address_query, "</b>", " ");
			                	// The search uses the valid-at coordinates together with the label
			                	// text.
			                	IntentView.MapSearch(items.getValidAtLatitude(), items.getValidAtLongitude(), address_query).Send(context);
			                	
			                }
			            });
					}
					
					// The map wrapper is shown, and markers drawn, only when config reports Play
					// services as available. Otherwise only the address and phone lists appear.
					if(config.checkGooglePlayServicesAvailability()) {
					LinearLayout single_deal_maps_wrapper = (LinearLayout) findViewById(R.id.single_deal_maps_wrapper);
						single_deal_maps_wrapper.setVisibility(View.VISIBLE);
					
						// Called after mapAddressAdapter is filled, because showGoogleMap reads
						// row 0 of it as the marker label.
						showGoogleMap(true);						
					}
					
					if(!items.getValidAtPhone().equals("")) {
						ListView locations_phone = (ListView) findViewById(R.id.locations_phone);
						locations_phone.setVisibility(View.VISIBLE);

						ImageTextAdapter adapter = new ImageTextAdapter(context);
							adapter.addData(new ImageTextItems(R.drawable.ic_action_call, items.getValidAtPhone()));
							
							locations_phone.setAdapter(adapter);
							locations_phone.setScrollContainer(false);
							
							locations_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				                @Override
				                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
				                	// Dials the valid-at phone number as stored, without
				                	// reformatting it.
				                	IntentView.Call(items.getValidAtPhone()).Send(context);
				                	webLinkClicked = true;	
				                }
				            });
					}					
				} else if(!items.getLocLng(0).equals("") && !items.getLocLat(0).equals("") 
						&& !items.getLocLng(0).equals("null") && !items.getLocLat(0).equals("null")) {
					LinearLayout map_location_wrapper = (LinearLayout) findViewById(R.id.map_location_wrapper);
					map_location_wrapper.setVisibility(View.VISIBLE);
					
					// Whether any address list exists depends on location 0 having a name. When it
					// does, every location gets a row, including those without coordinates, so the
					// row index equals the location index.
					if(!items.getLocName(0).equals("")) {
						ListView locations_address = (ListView) findViewById(R.id.locations_address);
						mapAddressAdapter = new ImageTextAdapter(context);
						mapAddressAdapter.setHtmlText(true);
						// Each location's label is built with the same rules as the valid-at
						// address above.
						for(int l=0; l < items.getLocCount(); l++) {
							String dealAddress = "";		
							if(!items.getLocName(l).equals("")) {
								dealAddress = dealAddress + "<b>" + items.getLocName(l) + "</b>,<br>";
							} 
							if(!items.getLocAddress1(l).equals("")) {
								dealAddress = dealAddress + items.getLocAddress1(l)+ ",<br>";
							}				
							if(AppConfig.getCountryName().equals(AppData.COUNTRY_UK) && !items.getLocAddress2(l).equals("")) {
								dealAddress = dealAddress + items.getLocAddress2(l)+ ",<br>";
							}				
							if(!items.getLocState(l).equals("") || !items.getLocZip(l).equals("")) {
								dealAddress = dealAddress + items.getLocState(l);
								if(!items.getLocZip(l).equals("")) {
									dealAddress = dealAddress + ", " + items.getLocZip(l);	
								}
								dealAddress = dealAddress + ",<br>";
							}
							if(!items.getLocCountry(l).equals("")) {
								dealAddress = dealAddress + items.getLocCountry(l) + "<br>";
							}							
							mapAddressAdapter.addData(new ImageTextItems(R.drawable.ic_action_directions, dealAddress));
						}
						
					 locations_address.setAdapter(mapAddressAdapter);
					 Configs.setListViewHeightBasedOnChildren(locations_address);
					 locations_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			                @Override
			                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			                	webLinkClicked = true;	
			                	ImageTextItems data = mapAddressAdapter.getItem(position);
			                	String address_query = AppConfig.replaceString(data.getText(), "<br>", " ");
			                	address_query = AppConfig.replaceString(address_query, "<b>", " ");
			                	address_query = AppConfig.replaceString(address_query, "</b>", " ");
			                	// The tap position selects both the label and the coordinates of
			                	// the same location index.
			                	IntentView.MapSearch(items.getLocLat(position), items.getLocLng(position), address_query).Send(context);
			                	
			                }
			            });
					}
					
					if(config.checkGooglePlayServicesAvailability()) {
					LinearLayout single_deal_maps_wrapper = (LinearLayout) findViewById(R.id.single_deal_maps_wrapper);
						single_deal_maps_wrapper.setVisibility(View.VISIBLE);
					
						// Passing false makes showGoogleMap place one marker per location instead
						// of a single valid-at marker.
						showGoogleMap(false);						
					}
					
					// Only the first location's phone is listed. With that single row, the tap
					// position is always 0, so getLocPhone(position) returns that same number.
					if(!items.getLocPhone(0).equals("")) {
						ListView locations_phone = (ListView) findViewById(R.id.locations_phone);
						locations_phone.setVisibility(View.VISIBLE);

						ImageTextAdapter adapter = new ImageTextAdapter(context);
							adapter.addData(new ImageTextItems(R.drawable.ic_action_call, items.getLocPhone(0)));
							
							locations_phone.setAdapter(adapter);
							locations_phone.setScrollContainer(false);
							
							locations_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				                @Override
				                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
				                	IntentView.Call(items.getLocPhone(position)).Send(context);
				                	webLinkClicked = true;	
				                }
				            });
					}					
				}
				
				
				
				// Unlike most fields here, the redemption URL counts as absent only when empty,
				// not when it reads "null".
				if(!items.getRedemptionUrl().equals("")) {
					TextView redemption_url = (TextView) findViewById(R.id.redemption_url);
						redemption_url.setVisibility(View.VISIBLE);
						redemption_url.setText(items.getRedemptionUrl());
						
						redemption_url.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								webLinkClicked = true;	
								// The tap opens the URL as stored, through IntentView.Website.
								IntentView.Website(items.getRedemptionUrl()).Send(context);		
							}
						});
				}
				
				// The instructions overwrite the layout's own text only when they are present.
				if(!items.getRedemptionInstructions().equals("null")) {
					TextView redemption_instruction = (TextView) findViewById(R.id.redemption_instruction);
						 
						redemption_instruction.setText(AppConfig.replaceString(items.getRedemptionInstructions()));
				} 
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the voucher as raw JSON text. onCreate parses it back, so the text must hold the
	 * fields VoucherItems reads.
	 */
	public static void show(Context context, String data) {
		Intent i = new Intent(context, VoucherListSingle.class);
		i.putExtra("data", data);
		context.startActivity(i);		
	}

	/**
	 * With isValidAt true, one marker is placed at the valid-at point, labelled from adapter row
	 * 0. With false, one marker is placed per location, labelled from the matching row. Without a
	 * name there is no adapter, and the label is the place's name. Coordinates go through
	 * Double.parseDouble, which throws NumberFormatException on non-numeric text; the callers check
	 * the first place for empty and "null", and a later location failing that check gets no marker.
	 */
	public void showGoogleMap(boolean isValidAt) {
		// The map fragment comes from whichever layout onCreate set. Only the non-shippable layout
		// path calls this method.
		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
		        .findFragmentById(R.id.location_map);
		
		belleFenMapView mapView = new belleFenMapView(context, fragment);
		
		String address_query;
		
		if(isValidAt) {
			ImageTextItems data = items.getValidAtName().equals("") ? new ImageTextItems(R.drawable.ic_action_directions, items.getValidAtName()) : mapAddressAdapter.getItem(0);
			address_query = AppConfig.replaceString(data.getText(), "<br>", " ");
        	address_query = AppConfig.replaceString(address_query, "<b>", " ");
        	address_query = AppConfig.replaceString(address_query, "</b>", " ");
        	mapView.addData(Double.parseDouble(items.getValidAtLatitude()), 
        			Double.parseDouble(items.getValidAtLongitude()), address_query);
		} else {
		for(int i=0; i < items.getLocCount(); i++) {
        	// Locations without usable coordinates are skipped before parsing, so
        	// Double.parseDouble never sees empty or "null" text.
        	if(items.getLocLat(i).equals("") || items.getLocLng(i).equals("") || items.getLocLat(i).equals("null") || items.getLocLng(i).equals("null")) continue;
        	// The decision uses location 0's name because that alone decides whether
        	// mapAddressAdapter was created. When it was, its row i belongs to location i.
        	ImageTextItems data = items.getLocName(0).equals("") ? new ImageTextItems(R.drawable.ic_action_directions, items.getLocName(i)) : mapAddressAdapter.getItem(i);
        	address_query = AppConfig.replaceString(data.getText(), "<br>", " ");
        	address_query = AppConfig.replaceString(address_query, "<b>", " ");
        	address_query = AppConfig.replaceString(address_query, "</b>", " ");
        	mapView.addData(Double.parseDouble(items.getLocLat(i)), 
        			Double.parseDouble(items.getLocLng(i)), address_query);
        }
		}
	        
		// Runs once, after every marker has been queued through addData.
		mapView.initMap("NORMAL", false, false, true);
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
 
	/**
	 * Nothing is tracked here, because onCreate sends the screen name once the voucher's text is
	 * known.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the screen tracking started in onCreate.
		AppConfig.AnalyticsStop(this);		
	}

}
