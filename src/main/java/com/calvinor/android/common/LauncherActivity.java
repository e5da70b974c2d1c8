/*
 * Entry screen that runs the app-wide startup checks. On create it shows the changelog after an
 * upgrade, counts the launch for the rate prompt, and registers for status broadcasts before
 * starting the message service. It then shows any push messages the start intent carried. 1.5 s
 * later it decides whether to ask for a rating and broadcasts the launched action that
 * PushMessageController uses to schedule a push check. The status receiver shows update dialogs
 * and retries the service when a broadcast comes without a status message.
 */
package com.calvinor.android.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.calvinor.android.common.utils.ActivityUtils;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.RateConfig;
import com.calvinor.android.common.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * Launcher Activity with common functions.
 * 
 * @hide
 */
public abstract class LauncherActivity extends Activity {

	private SystemMessageReceiver messageReceiver;
	Application app;
	Handler handler = new Handler();

	String rateMessage, rateTitle, ratePositiveText, rateNeutralText,
			rateNegativeText;
	String changelogTitle, changelogHtml, changelogCloseText, changelogMoreText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (Application) getApplication();

		rateMessage = getString(R.string.kit_rate_msg);
		rateTitle = getString(R.string.kit_rate_title);
		ratePositiveText = getString(R.string.kit_rate_sure);
		rateNeutralText = getString(R.string.kit_rate_no);
		rateNegativeText = getString(R.string.kit_rate_later);

		changelogTitle = getString(R.string.kit_changelog_title);
		changelogCloseText = getString(R.string.kit_changelog_close);
		changelogMoreText = getString(R.string.kit_changelog_seemore);
		changelogHtml = getChangelog();

		int versionCode = AppInfo.getVersionCode(this);
		SharedPreferences spf = PreferenceManager
				.getDefaultSharedPreferences(this);
		int changelogViewedVersioncode = spf.getInt(
				"KEY_CHANGELOG_VERSION_VIEWED", 0);
		boolean showAnyway = false;
		// The changelog is shown only on an upgrade. If the stored version is 12 and the current
		// one is 13, it is shown and 13 is saved. A fresh install has 0 stored, so 13 is saved
		// silently.
		if (changelogViewedVersioncode < versionCode) {
			showAnyway = changelogViewedVersioncode != 0;

			SharedPreferences.Editor editor = spf.edit();
			editor
					.putInt(
							"KEY_CHANGELOG_VERSION_VIEWED",
							versionCode);

			editor.commit();
		}

		// Every start counts as a use for the rate prompt; the first one also dates the first use.
		SharedPreferences.Editor rateEditor = spf.edit();
		if (!spf.contains("APPRATER_KEY_FIRST_USE_DATE")) {
			rateEditor.putLong("APPRATER_KEY_FIRST_USE_DATE", new Date().getTime());
		}
		// The count is read and written in one step. The sixth launch is the first one above a
		// minimum of 5.
		rateEditor.putInt("APPRATER_KEY_USE_COUNT", spf.getInt("APPRATER_KEY_USE_COUNT", 0) + 1).commit();

		if (showAnyway && !TextUtils.isEmpty(changelogHtml)) {
			Spanned message = Html.fromHtml(changelogHtml);
			new AlertDialog.Builder(this).setMessage(message).setTitle(
					app.getAppName() + " " + app.getVersionName()).setIcon(
					android.R.drawable.ic_menu_info_details).setNegativeButton(
					changelogCloseText, null).show();
		}

		messageReceiver = new SystemMessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The action name comes from the Application, so each app only receives its own service's
		// broadcasts.
		intentFilter.addAction(SystemMessageService.buildActionName(app));
		registerReceiver(messageReceiver, intentFilter);

		app.startSystemMessageService();

		// A push notification's tap starts this screen with the messages it showed
		List<PushMessage> messages = (List<PushMessage>) getIntent().getSerializableExtra("messages");
		// A null saved state means this is a fresh start and not a recreation, so the messages are
		// not shown again after a rotation.
		if (savedInstanceState == null && messages != null && !messages.isEmpty()) {
			showPushMessages(messages);
		}

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				final RateConfig config = app.getRateConfig();
				// If the screen was paused during the delay, the prompt is skipped. The launched
				// broadcast below is still sent.
				if (config != null && resumed) {

					boolean shouldRate = false;
					// The usage conditions are only checked when the flag is not set
					if (!config.disabled) {
						SharedPreferences sharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(config.context);
						long firstUsed = sharedPreferences.getLong(
								"APPRATER_KEY_FIRST_USE_DATE", 0);
						long current = new Date().getTime();

						// Date.getTime is in milliseconds, so the day count is turned into
						// milliseconds too: 3 days means 259200000 ms.
						shouldRate = current - firstUsed >= config.daysSinceFirstUse
								* 24 * 60 * 60 * 1000L;
						shouldRate = shouldRate
								&& sharedPreferences.getInt(
										"APPRATER_KEY_USE_COUNT", 0) > config.minUseCount;
						shouldRate = shouldRate
								&& sharedPreferences.getInt(
										"APPRATER_KEY_SIGNIFICANT_EVENT_COUNT",
										0) > config.minSignificantEvents;
						shouldRate = shouldRate
								&& !sharedPreferences
										.getBoolean(
												"APPRATER_KEY_RATE_DECLINED",
												false);
						shouldRate = shouldRate
								&& !sharedPreferences.getBoolean(
										"APPRATER_KEY_RATED_CURRENT_VERSION", false);
						// Same milliseconds comparison as the first-use check, applied to the
						// last "later" press.
						shouldRate = shouldRate
								&& current
										- sharedPreferences
												.getLong(
														SHARED_KEY_REMINDER_REQUEST_DATE,
														0) > config.reminderDays
								* 24 * 60 * 60 * 1000L;

					}

					// Even when every condition is met, the dialog needs a connection and an
					// active activity.
					if (shouldRate && app.isNetworkConnected()
							&& ActivityUtils.isActive(LauncherActivity.this)) {
						new AlertDialog.Builder(LauncherActivity.this)
								.setMessage(rateMessage).setTitle(rateTitle)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setNegativeButton(rateNegativeText,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												SharedPreferences sharedPreferences = PreferenceManager
														.getDefaultSharedPreferences(config.context);

												SharedPreferences.Editor editor = sharedPreferences
														.edit();
												// The "later" button only restarts the reminder
												// timer. All other conditions are checked again next
												// time.
												editor
														.putLong(
																SHARED_KEY_REMINDER_REQUEST_DATE,
																new Date()
																		.getTime());
												editor.commit();
											}
										})
								.setPositiveButton(ratePositiveText,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences sharedPreferences = PreferenceManager
														.getDefaultSharedPreferences(config.context);
												SharedPreferences.Editor editor = sharedPreferences
														.edit();
												// The rated flag is set before the store is opened,
												// so the prompt stops even when no market app
												// exists.
												editor
														.putBoolean(
																"APPRATER_KEY_RATED_CURRENT_VERSION",
																true);
												editor.commit();
												if (ActivityUtils.isMarketAvailable(LauncherActivity.this)) {
													startActivity(new Intent(Intent.ACTION_VIEW,
															Uri.parse("market://details?id=" + getPackageName())));
												}

											}
										})
								.setNeutralButton(rateNeutralText,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												SharedPreferences sharedPreferences = PreferenceManager
														.getDefaultSharedPreferences(config.context);
												SharedPreferences.Editor editor = sharedPreferences
														.edit();
												// The "no" button sets the declined flag, which
												// stops the prompt under the checks above.
												editor
														.putBoolean(
																"APPRATER_KEY_RATE_DECLINED",
																true);
												editor.commit();

											}
										}).show();
					}
				}

				// Sent after every launch, whatever happened with the prompt.
				// PushMessageController reacts by scheduling an immediate push check.
				sendBroadcast(new Intent(
						"com.calvinor.android.application.launched"));

			}

		}, 1500);

	}

	private void showPushMessages(final List<PushMessage> messages) {
		CharSequence[] items = new CharSequence[messages.size()];
		for (int i = 0; i < items.length; i++) {
			// Each row shows the title in bold above the description. A tap opens that message's
			// URL if it has one.
			items[i] = Html.fromHtml("<b>" + messages.get(i).title + "</b><br/>" + messages.get(i).desc);
		}
		new AlertDialog.Builder(this).setTitle(R.string.kit_push_message_title)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String url = messages.get(which).url;
						if (!StringUtils.isEmpty(url)) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				}).show();
	}

	private static final String SHARED_KEY_REMINDER_REQUEST_DATE = "KEY_REMINDER_REQUEST_DATE";

	private int retryCount = 0;
	/**
	 * Restarts the message service. The receiver reschedules this when a broadcast has no status.
	 */
	Runnable serviceStarter = new Runnable() {
		public void run() {
			app.startSystemMessageService();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (messageReceiver != null) {
			// Pairs with the registration in onCreate. The null check covers an onCreate that
			// failed before registering.
			unregisterReceiver(messageReceiver);
		}
	}

	protected abstract void onStatusMessage(StatusMessage sm);

	protected abstract String getChangelog();

	public class SystemMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("sm")) {
				StatusMessage sm = (StatusMessage) bundle.getSerializable("sm");
				if (sm != null) {
					// The dialog needs all of these at once: the screen is resumed, the status
					// version is newer than the installed one, the message is enabled, and a page
					// URL exists. An empty message is replaced by the generic update text.
					boolean newer = sm.getVersionCode() > app.getVersionCode();

					boolean show = resumed;
					show = show && newer;
					show = show && sm.isEnabled();

					if (show) {
						String message = sm.getMessage();
						final String url = sm.getPageURL();
						if (!StringUtils.isEmpty(url)) {

							final String avaliable = String.format(
									getResources().getString(
											R.string.kit_update_avalaible), app
											.getAppName());

							if (StringUtils.isEmpty(message)) {
								message = avaliable;
							}

							new AlertDialog.Builder(
									LauncherActivity.this)
									.setMessage(Html.fromHtml(message))
									.setTitle(app.getAppName())
									.setIcon(
											android.R.drawable.ic_menu_info_details)
									.setPositiveButton(
											getString(R.string.kit_click_to_view),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

													Intent launch = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse(url));
													startActivity(launch);
												}
											}).show();
						}
					}

					// Subclasses get every non-null status message, even when no dialog was shown.
					onStatusMessage(sm);
				}
			} else {
				retryCount++;
				// Missing statuses restart the service at most three times, 6 s apart.
				// removeCallbacks keeps several pending restarts from stacking up.
				if (retryCount < 4) {
					handler.removeCallbacks(serviceStarter);
					handler.postDelayed(serviceStarter, 1000 * 6);
				}
			}
		}

	}

}
