/*
 * Lets the user pick a subscription plan and buy it. onCreate maps the intent's type string to a
 * mode (501, 504, 502 or 503), which picks the title, button text and visible notices. It then
 * overlays a loading view and starts LoadPlansTask with that mode. showPlans lays the plans out
 * three to a table row with radio buttons and enables the proceed button, while showNoPlansFound
 * turns the screen into a notice with an OK button. The selected plan and button are kept in
 * fields. purchaseSelectedPlan starts a PurchasePlanTask on the selected plan, and handleResult
 * acts on a PurchaseResult by its code, which may open a consent web page whose final URL
 * handleConsentUrl reads.
 */
package com.lorrilio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.free.app.R;
import com.lorrilio.model.PlanOption;
import com.lorrilio.service.MusicDownloadService;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.PreferenceStore;
import com.lorrilio.util.PurchaseResult;
import com.lorrilio.view.PlanRowView;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectSubscriptionActivity extends SherlockActivity implements
		ActionBarOwner {

	private static final String TAG = SelectSubscriptionActivity.class
			.getSimpleName();

	/**
	 * Holds 501, 504, 502 or 503 depending on the type extra. If the extra matches none of them it
	 * stays 0, and every switch on it falls back to its defaults.
	 */
	int subscriptionType;
	String source;

	Button proceedButton;
	/**
	 * Set by preselection in buildPlanRows and read by purchaseSelectedPlan and handleConsentUrl;
	 * null means nothing is chosen.
	 */
	PlanOption selectedPlan;
	CompoundButton selectedButton;
	/**
	 * Set true in showPlans and cleared by the first preselected plan, so at most one radio button
	 * starts checked.
	 */
	boolean selectionPending;

	LoadPlansTask loadTask;
	View loadingView;

	PlanClickListener planClickListener = new PlanClickListener(this);

	ActionClickListener actionClickListener = new ActionClickListener(this);

	final void purchaseSelectedPlan() {
		if (selectedPlan != null) {
			// Disabling the button stops repeated taps from starting more than one purchase task.
			proceedButton.setEnabled(false);
			// In top-up mode the stored cancel time is reset to 0; resumeDownloadAndFinish is
			// where it gets set.
			if (subscriptionType == 503) {
				SharedPreferences.Editor editor = PreferenceStore.getPreferences(this).edit();
				editor.putLong("topupCanceledByUser", 0L);
				editor.commit();
			}
			new PurchasePlanTask(this).execute(new PlanOption[] { selectedPlan });
		}
	}

	final void showPlans(PlanOption[] plans) {
		// With no plans the activity just closes.
		if ((plans == null) || (plans.length == 0)) {
			finish();
			return;
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		View textParent = findViewById(R.id.benefits_text_parent);
		textParent.setVisibility(View.VISIBLE);
		// Plans are split into full rows of three plus one partial row. Example: 7 plans give
		// numRows 2 and leftOver 1, so the rows are plans 0–2, 3–5 and 6.
		int numRows = plans.length / 3;
		int leftOver = plans.length - numRows * 3;
		TableLayout table = (TableLayout) findViewById(R.id.subscription_plan_container);
		if (table == null) {
			throw new RuntimeException("Table not found");
		}
		int count = 0;
		// Must be set before the rows are built, because buildPlanRows checks it for each
		// preselected plan.
		selectionPending = true;
		for (int i = 0; i < numRows; i++) {
			table.addView(buildPlanRows(plans, i * 3, 3), count++);
		}
		if (leftOver != 0) {
			int offset = numRows * 3;
			table.addView(buildPlanRows(plans, offset, leftOver), count++);
		}
		JSONObject properties = new JSONObject();
		// A JSON failure only skips the "subscribe_upsell_shown" event; the plans still show.
		try {
			properties.put("dialogsource", source);
			AnalyticsLogger.instance.logEvent("subscribe_upsell_shown",
					properties);
		} catch (JSONException e) {
			e.toString();
		}
		// Re-enables the proceed button that onCreate disabled while plans were loading.
		findViewById(R.id.proceed_with_subscription).setEnabled(true);
	}

	private View buildPlanRows(PlanOption[] plans, int offset, int length) {
		// showPlans never passes 0 here, because it skips the partial row when leftOver is 0.
		if (length == 0) {
			return null;
		}
		PlanRowView planRow = new PlanRowView(this);
		planRow.setLayoutParams(new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < length; i++) {
			PlanOption option = plans[offset + i];
			// A price of zero or less is treated as a free trial, which uses its own layout and
			// fixed free-trial text instead of a price.
			boolean freeTrial = option.price <= 0;
			View view = inflater.inflate(
					freeTrial ? R.layout.grid_item_free_trial
							: R.layout.grid_item_subscription_plan, null);
			// The option is stored as a tag on both the cell and its radio button, so
			// planClickListener can recover the plan from either view.
			view.setTag(option);
			view.setOnClickListener(planClickListener);
			TextView planType = (TextView) view.findViewById(R.id.paid_type);
			new StringBuilder("Prepaid ").append(option.prepaid)
					.append(" postpaid ").append(option.postpaid);
			if (option.prepaid && option.postpaid) {
				planType.setText(R.string.pre_and_post_paid);
			} else if (option.prepaid) {
				planType.setText(R.string.pre_paid);
			} else if (option.postpaid) {
				planType.setText(R.string.post_paid);
			}
			if (!freeTrial) {
				String currency = option.currency;
				if ("INR".equals(currency)) {
					currency = getResources().getString(
							R.string.indian_rupee_symbol);
				}
				// "%-3d" left-aligns the price in three characters, and INR is replaced by the
				// rupee symbol. Example: 99 in INR gives the symbol, a space, then "99 ".
				String price = currency + " " + String.format("%-3d", option.price);
				TextView amountText = (TextView) view
						.findViewById(R.id.amount);
				amountText.setText(price);
			} else {
				TextView amountText1 = (TextView) view.findViewById(R.id.amount);
				amountText1.setText(getResources().getString(R.string.free_trial1));
				TextView amountText2 = (TextView) view.findViewById(R.id.amount2);
				amountText2.setText(getResources().getString(R.string.free_trial2));
				view.findViewById(R.id.duration);
			}
			TextView durationValue = (TextView) view
					.findViewById(R.id.duration);
			String duration = MessageFormat.format("{0} {1}", option.duration,
					option.durationUnit.toUpperCase());
			TextView sizeValue = (TextView) view.findViewById(R.id.plan_size);
			// When size is 0 the duration view shows the duration and the size view is blank.
			// Otherwise the two swap: the duration view shows the size (e.g. "2  GB" from "%-2d")
			// and the size view shows the duration.
			if (option.size == 0) {
				durationValue.setText(duration);
				sizeValue.setText(" ");
			} else {
				String size = MessageFormat.format("{0} {1}", String.format("%-2d", option.size),
						option.sizeUnit);
				durationValue.setText(size);
				sizeValue.setText(duration);
			}
			RadioButton selectButton = (RadioButton) view
					.findViewById(R.id.plan_selected);
			if (option.preselected && selectionPending) {
				selectionPending = false;
				selectedPlan = option;
				selectedButton = selectButton;
				selectButton.setChecked(true);
			}
			selectButton.setTag(option);
			selectButton
					.setOnCheckedChangeListener(planClickListener);
			TableRow.LayoutParams params = new TableRow.LayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			planRow.addView(view, params);
		}
		return planRow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String type = intent
				.getStringExtra("com.lorrilio.subscription.type");
		if ("com.lorrilio.subscription.type.default".equals(type)) {
			subscriptionType = 501;
		} else if ("com.lorrilio.subscription.type.subscription.only".equals(type)) {
			subscriptionType = 504;
		} else if ("com.lorrilio.subscription.type.upgrade".equals(type)) {
			subscriptionType = 502;
		} else if ("com.lorrilio.subscription.type.topup".equals(type)) {
			subscriptionType = 503;
		}
		source = intent.getStringExtra("com.lorrilio.subscripion.source");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.actionbar_background_color));
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		int title = R.string.action_bar_title_subscribe;
		switch (subscriptionType) {
		case 502:
			title = R.string.action_bar_title_upgrade;
			break;
		case 503:
			// In top-up mode the title reads "subscribe" when needsSubscription returns true; the
			// same check picks the message and button text below.
			title = SubscriptionManager.needsSubscription(null) ? R.string.action_bar_title_subscribe
					: R.string.action_bar_title_top_up;
			break;
		}
		actionBar.setTitle(title);
		actionBar.setLogo(R.drawable.app_logo);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_select_subscription);
		// The loading view is added on top of the content, centred; showPlans hides it.
		loadingView = View.inflate(this, R.layout.loading_radio_stations, null);
		TextView loadingMessage = (TextView) loadingView
				.findViewById(R.id.loading_message);
		loadingMessage.setText(getString(R.string.loading_subscription_plans));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(loadingView, params);
		TextView subscriptionMessage = (TextView) findViewById(R.id.subscription_message);
		proceedButton = (Button) findViewById(R.id.proceed_with_subscription);
		View textParent = findViewById(R.id.benefits_text_parent);
		switch (subscriptionType) {
		// Default mode hides the benefits text and message, and reuses the top-up notice view to
		// show the benefits disclaimer. It also makes the terms link tappable through
		// LinkMovementMethod.
		case 501:
			proceedButton.setText(R.string.btn_text_subscribe);
			textParent.setVisibility(View.GONE);
			subscriptionMessage.setVisibility(View.GONE);
			TextView topUpCancelMessage = (TextView) findViewById(R.id.top_up_cancel_text);
			topUpCancelMessage.setText(R.string.benefits_disclaimer);
			topUpCancelMessage.setVisibility(View.VISIBLE);
			TextView toC = (TextView) findViewById(R.id.terms_and_conditions_text);
			toC.setVisibility(View.VISIBLE);
			toC.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		case 504:
			subscriptionMessage.setText(R.string.need_to_subscribe_message);
			proceedButton.setText(R.string.btn_text_subscribe);
			break;
		case 502:
			subscriptionMessage.setText(R.string.upgrade_message);
			proceedButton.setText(R.string.btn_text_upgrade);
			break;
		case 503:
			boolean needsSubscription = SubscriptionManager
					.needsSubscription(null);
			subscriptionMessage
					.setText(needsSubscription ? R.string.need_to_subscribe_message
							: R.string.top_up_message);
			proceedButton
					.setText(needsSubscription ? R.string.btn_text_subscribe
							: R.string.btn_text_top_up);

			textParent.setVisibility(View.GONE);
			// Only top-up mode shows the cancel button, and it shares actionClickListener with the
			// proceed button.
			Button cancelSubscription = (Button) findViewById(R.id.cancel_subscription);
			cancelSubscription.setVisibility(View.VISIBLE);
			cancelSubscription.setOnClickListener(actionClickListener);
			View rightPadView = findViewById(R.id.right_pad_view);
			rightPadView.setVisibility(View.VISIBLE);
			TextView topUpCancelText = (TextView) findViewById(R.id.top_up_cancel_text);
			topUpCancelText.setVisibility(View.VISIBLE);
			break;
		}
		proceedButton.setOnClickListener(actionClickListener);
		proceedButton.setEnabled(false);
		loadTask = new LoadPlansTask(this, subscriptionType);
		loadTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.select_subscription_menu, menu);
		// The partner menu item is removed unless partner support is enabled.
		if (!SubscriptionManager.instance.isPartnerEnabled()) {
			menu.removeItem(R.id.subscription_partner);
		}
		return true;
	}

	final void showNoPlansFound() {
		// The proceed button becomes an OK button that only closes the activity, replacing
		// actionClickListener.
		proceedButton.setEnabled(true);
		proceedButton.setText(R.string.ok);
		proceedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.subscription_message).setVisibility(View.GONE);
		findViewById(R.id.cancel_subscription).setVisibility(View.GONE);
		findViewById(R.id.right_pad_view).setVisibility(View.GONE);
		findViewById(R.id.top_up_cancel_text).setVisibility(View.GONE);
		findViewById(R.id.loading_radios).setVisibility(View.GONE);

		// This finds the message inside the loading overlay, because addContentView put that view
		// in this window; it is reused as the "no plans" notice. Mode 0 leaves its text unchanged.
		TextView loadingMessage = (TextView) findViewById(R.id.loading_message);
		loadingMessage.setTextSize(20);
		switch (subscriptionType) {
		case 501:
		case 504:
			loadingMessage.setText(R.string.no_subscription_plans_found);
			break;
		case 502:
			loadingMessage.setText(R.string.no_upgrade_plans_found);
			break;
		case 503:
			loadingMessage.setText(R.string.no_top_up_plans_found);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retVal = false;
		}
		return retVal;
	}

	final void handleResult(PurchaseResult result) {
		// A null result or code -1 shows an error and closes. Code 100 closes and completes the
		// purchase, and code 101 needs a URL to open the consent page. Any other code leaves the
		// screen as it is.
		if ((result == null) || (result.code == -1)) {
			Toast.makeText(this,
					getResources().getString(R.string.subscription_error), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		if (result.code == 100) {
			finish();
			Toast.makeText(this,
					getResources().getString(R.string.subscription_processing),
					Toast.LENGTH_SHORT).show();
			SubscriptionManager.instance.completePurchase();
		} else if (result.code == 101) {
			if (TextUtils.isEmpty(result.url)) {
				Toast.makeText(this,
						getResources().getString(R.string.subscription_error),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			WebView webView = (WebView) findViewById(R.id.consent_page);
			if (webView != null) {
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Returning false lets the WebView follow every navigation itself, so each
						// loaded resource passes through onLoadResource.
						return false;
					}

					@Override
					public void onLoadResource(WebView view, String url) {
						// Lowercasing makes the prefix check ignore case, and handleConsentUrl
						// gets this lowercased URL.
						String resourceUrl = TextUtils.isEmpty(url) ? url
								: url.toLowerCase();
						if (!TextUtils.isEmpty(resourceUrl)) {
							// When a resource with this fixed prefix loads, the consent flow ends:
							// loading stops, the page is hidden and the activity closes. The
							// purchase is completed unless handleConsentUrl reports a refusal.
							if (resourceUrl
									.startsWith("http://www.musicapp.example/bb372fd3-5573-4170-a5bc-0df050ff0586")) {
								view.stopLoading();
								View parent = findViewById(R.id.consent_page_parent);
								parent.setVisibility(View.GONE);
								Toast.makeText(
										parent.getContext(),
										getResources()
												.getString(
														R.string.subscription_processing),
										Toast.LENGTH_SHORT).show();
								if (!handleConsentUrl(resourceUrl)) {
									SubscriptionManager.instance
											.completePurchase();
								}
								finish();
								return;
							}
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// The page's container is shown only after a page finishes loading, so a
						// blank WebView is not shown first.
						View parent = findViewById(R.id.consent_page_parent);
						if (parent != null) {
							parent.setVisibility(View.VISIBLE);
						}
					}
				});
				webView.loadUrl(result.url);
				webView.getSettings().setJavaScriptEnabled(true);
				Button dismissButton = (Button) findViewById(R.id.dismiss_webview);
				if (dismissButton != null) {
					dismissButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public final void onClick(View v) {
									// Dismissing the page counts as accepting: the purchase is
									// completed and the activity closes.
									findViewById(R.id.consent_page_parent)
											.setVisibility(View.GONE);
									Toast.makeText(
											v.getContext(),
											getResources()
													.getString(
															R.string.subscription_processing),
											Toast.LENGTH_SHORT).show();
									SubscriptionManager.instance
											.completePurchase();
									finish();
								}
							});
				}
			}
		}
	}

	final boolean handleConsentUrl(String url) {
		// Returns true only if the URL contains "&consent=no". Whenever "&consent=no" or
		// "&consent=yes" is present, it logs the answer and, if set, the selected plan's price.
		// Example: "...&consent=yes" logs "Yes" and returns false, so the caller completes the
		// purchase. A parameter without a leading "&" matches neither.
		boolean consentNo = false;
		if (!TextUtils.isEmpty(url)) {
			String resourceUrl = url.toLowerCase();
			consentNo = resourceUrl.indexOf("&consent=no") >= 0;
			boolean consentYes = resourceUrl
					.indexOf("&consent=yes") >= 0;
			if (consentNo || consentYes) {
				JSONObject properties = new JSONObject();
				try {
					if (consentNo) {
						properties.put("response", "No");
					} else {
						properties.put("response", "Yes");
					}
					if (selectedPlan != null) {
						properties.put("subscription_price",
								SubscriptionManager.getPlanPrice(selectedPlan));
					}
					AnalyticsLogger.instance.logEvent("subscribe_gold_consent",
							properties);
				} catch (JSONException e) {
					e.toString();
				}
			}
		}
		return consentNo;
	}

	final void resumeDownloadAndFinish() {
		// Stores the time the user cancelled the top-up, then sends MusicDownloadService the
		// command to resume downloads before closing.
		SharedPreferences.Editor editor = PreferenceStore.getPreferences(this).edit();
		editor.putLong("topupCanceledByUser", System.currentTimeMillis());
		editor.commit();
		Intent intent = new Intent();
		intent.setClass(this, MusicDownloadService.class);
		intent.putExtra("com.lorrilio.subscription.command",
				"com.lorrilio.subscription.command.download.resume");
		this.startService(intent);
		finish();
	}

	static boolean checkSubscriptionStatus() {
		// Refreshes the subscription state before reading it, so the answer reflects that refresh.
		SubscriptionManager.instance.refresh();
		return SubscriptionManager.isSubscribed();
	}
}
